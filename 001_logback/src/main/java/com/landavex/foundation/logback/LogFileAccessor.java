/*
 * Offers static helpers that act on the single logback LoggerContext behind SLF4J: locating the
 * file a file appender writes to, changing the root logger's level, and pointing the root logger's
 * file appender at another file. Every method casts the SLF4J logger factory to a logback
 * LoggerContext, so logback must be the bound SLF4J implementation. All changes go to that shared
 * context and affect every logger in the process.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogFileAccessor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LogFileAccessor.class);

    private LogFileAccessor()
    {
    }

    /**
     * Scans every logger in the context and returns the chosen appender's file as an absolute
     * TFile, resolved against the current working directory when the configured name is relative.
     */
    public static TFile getLogFile()
    {
        // The first file appender of each logger is taken; the last logger having one determines the result
        TFile logFile = null;
        final LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();
        for (final ch.qos.logback.classic.Logger logger : context.getLoggerList())
        {
            final Iterator<Appender<ILoggingEvent>> appenderIterator = logger.iteratorForAppenders();
            while (appenderIterator.hasNext())
            {
                final Appender<ILoggingEvent> appender = appenderIterator.next();
                if (appender instanceof FileAppender<?>)
                {
                    logFile = new TFile((((FileAppender<?>)appender).getFile())).getAbsoluteFile();
                    // This leaves only the appender loop, so the scan moves on to the next logger
                    // and may overwrite the result.
                    break;
                }
            }
        }
        // The assertion runs only with assertions enabled; otherwise, when no logger has a file
        // appender, null is returned.
        assert logFile != null : "A file appender must be provided for logging!";
        return logFile;
    }

    /**
     * Level.toLevel matches the name case-insensitively and falls back to DEBUG for an unknown
     * name, so "warn" gives WARN and "verbose" gives DEBUG.
     */
    public static void setRootLogLevel(final String level)
    {
        assert level != null : "Parameter 'level' of method 'setRootLogLevel' must not be null";
        final LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
        final ch.qos.logback.classic.Logger rootLogger = lc.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        // This is logged under the old level, so it appears only if INFO was enabled before the
        // change.
        LOGGER.info("Setting log level to '" + level + "'");
        final Level logLevel = Level.toLevel(level);
        rootLogger.setLevel(logLevel);
    }

    /**
     * Only the root logger's first file appender is redirected; appenders on other loggers are
     * left untouched, and if root has none, nothing changes beyond the log message.
     */
    public static void setLogFile(final TFile logFile)
    {
       assert logFile != null : "Parameter 'logFile' of method 'setLogFile' must not be null";
       LOGGER.info("Changing logfile to '" + logFile.getAbsolutePath() + "'");

        final LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
        final ch.qos.logback.classic.Logger rootLogger = lc.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);

        final Iterator<Appender<ILoggingEvent>> appenderIterator = rootLogger.iteratorForAppenders();
        while (appenderIterator.hasNext())
        {
            final Appender<ILoggingEvent> appender = appenderIterator.next();
            if (!(appender instanceof FileAppender<?>))
            {
                continue;
            }

            final FileAppender<?> fileAppender = (FileAppender<?>)appender;
            if (fileAppender instanceof RollingFileAppender<?>)
            {
                final RollingFileAppender<?> roller = (RollingFileAppender<?>)fileAppender;
                // start() opens the file named by setFile, so stopping first closes the current
                // stream and the restart reopens output at the new path.
                roller.stop();
                fileAppender.setFile(logFile.getNormalizedAbsolutePath());
                // stop() also stopped the policies, and start() refuses to run without them.
                roller.getRollingPolicy().start();
                roller.getTriggeringPolicy().start();
                roller.start();
            }
            else
            {
                fileAppender.stop();
                fileAppender.setFile(logFile.getNormalizedAbsolutePath());
                fileAppender.start();
            }
            break;
        }
    }
}
