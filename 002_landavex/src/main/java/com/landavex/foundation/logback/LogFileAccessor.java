/*
 * Finds and changes logback's file output at runtime by casting the SLF4J logger factory to
 * logback's LoggerContext. getLogFile scans the appenders of every logger and returns the absolute
 * file of the first FileAppender it meets. setLogFile points the root logger's first FileAppender
 * at a new file by stopping it, changing the file and starting it again. setRootLogLevel sets the
 * root logger's level. Unlike getLogFile, the two setters cast without a check, so they need
 * logback to be the bound SLF4J implementation.
 */
package com.landavex.foundation.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;

import de.schlichtherle.truezip.file.TFile;

import java.util.Iterator;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides access to the log file used by logback.
 */
public final class LogFileAccessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogFileAccessor.class);

    private LogFileAccessor() {
        // Hide constructor
    }

    /**
     * Returns the log file used by logback.
     *
     * @return The log file.
     */
   @SuppressWarnings("unchecked")
    public static TFile getLogFile() {
        TFile logFile = null;
        final ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();

        if (iLoggerFactory instanceof LoggerContext) {
            final LoggerContext loggerContext = (LoggerContext) iLoggerFactory;
            LOGGER.info("Logger context '{}'", loggerContext.getName());

            // Each logger's appenders are visited, not just the root's, so a file appender
            // attached to any named logger is found too.
            for (final ch.qos.logback.classic.Logger logger : loggerContext.getLoggerList()) {
                final Iterator<Appender<ILoggingEvent>> appenderIterator = logger.iteratorForAppenders();
                while (appenderIterator.hasNext()) {
                    final Appender<ILoggingEvent> appender = appenderIterator.next();
                    if (appender instanceof FileAppender) {
                        LOGGER.info("File appender '{}'", appender.getName());

                        // Only the first FileAppender found is kept; later ones, including
                        // RollingFileAppenders (a FileAppender subtype), are only logged.
                        if (logFile == null) {
                            logFile = new TFile(((FileAppender<?>) appender).getFile()).getAbsoluteFile();
                            LOGGER.info("Found logfile '{}'", logFile);
                        }
                    }
                    else {
                        LOGGER.info("Appender '{}' {}", appender.getName(), appender.getClass());
                    }
                }
            }
        }
        else if (iLoggerFactory != null) {
            LOGGER.warn("Unexpected ILoggerFactory implementation {}", iLoggerFactory.getClass().getName());
        }

        // With assertions disabled, null is returned when no file appender exists or the factory
        // is not a LoggerContext.
        assert logFile != null : "A file appender must be provided for logging!";

        return logFile;
    }

    /**
     * Sets the log level of the root logger.
     *
     * @param level The level.
     */
    public static void setRootLogLevel(final String level) {
        assert level != null : "Parameter 'level' of method 'setRootLogLevel' must not be null";

        // Throws ClassCastException if the bound factory is not logback's LoggerContext.
        final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        final ch.qos.logback.classic.Logger rootLogger = lc.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
        LOGGER.info("Setting log level to '" + level + "'");
        // Level.toLevel matches names case-insensitively and falls back to DEBUG, so "warn" gives
        // WARN while an unknown name such as "verbose" gives DEBUG.
        final Level logLevel = Level.toLevel(level);
        rootLogger.setLevel(logLevel);
    }

    /**
     * Changes the log file of the first file appender of the root logger to the given file.
     *
     * @param logFile The new log file.
     */
    public static void setLogFile(final TFile logFile) {
        assert logFile != null : "Parameter 'logFile' of method 'setLogFile' must not be null";

        LOGGER.info("Changing logfile to '"+logFile.getAbsolutePath()+"'");

        final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        final ch.qos.logback.classic.Logger rootLogger = lc.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);

        // Only the root logger's appenders are searched here, unlike getLogFile, so a file
        // appender on another logger is left unchanged.
        for (final Iterator<Appender<ILoggingEvent>> appenderIterator = rootLogger.iteratorForAppenders(); appenderIterator.hasNext();) {
            final Appender<ILoggingEvent> appender = appenderIterator.next();
            if (appender instanceof FileAppender) {
                final FileAppender<?> fileAppender = (FileAppender<?>)appender;
                // The rolling check must come first because a RollingFileAppender is also a
                // FileAppender but needs its policies restarted.
                if (fileAppender instanceof RollingFileAppender) {
                    final RollingFileAppender<?> roller = (RollingFileAppender<?>) fileAppender;
                    roller.stop();
                    // The new path is set while the appender is stopped, so the following start
                    // opens the new file instead of the old one.
                    fileAppender.setFile(logFile.getNormalizedAbsolutePath());
                    // stop() also stopped the policies, and start() refuses to run without them.
                    roller.getRollingPolicy().start();
                    roller.getTriggeringPolicy().start();
                    roller.start();
                }
                else {
                    fileAppender.stop();
                    fileAppender.setFile(logFile.getNormalizedAbsolutePath());
                    fileAppender.start();
                }
                // Stops after the first file appender, so at most one appender is retargeted.
                break;
            }
        }
    }
}
