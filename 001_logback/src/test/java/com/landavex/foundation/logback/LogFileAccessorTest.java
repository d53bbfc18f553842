/*
 * Checks that a logging configuration, with either a plain file or a rolling appender, writes
 * under the home folder, that moving the log file sends later lines to the new file, and that
 * raising the root level drops INFO lines.
 */
package com.landavex.foundation.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.schlichtherle.truezip.file.TFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LogFileAccessorTest
{
    @ParameterizedTest
    @ValueSource(strings = { "logback-file.xml", "logback-rolling.xml" })
    void configureMoveLogFileAndChangeLevel(final String config, @TempDir final Path dir) throws Exception
    {
        final String home = System.getProperty("user.home");
        // Points the home folder at the temporary folder so that the configured log path resolves
        // inside it; the finally block puts the real value back for later tests.
        System.setProperty("user.home", dir.toString());
        try
        {
            LogbackConfigurator.configure(getClass().getResource(config), Map.of("logName", "first.log", "product", "Unit"));
        }
        finally
        {
            System.setProperty("user.home", home);
        }
        final TFile first = LogFileAccessor.getLogFile();
        // The "product" and "logName" variables give a path ending in "Unit/first.log".
        assertTrue(first.getPath().startsWith(dir.toString()) && first.getPath().endsWith("Unit/first.log"), first.getPath());

        final Logger logger = LoggerFactory.getLogger(getClass());
        logger.info("before move");
        final TFile moved = new TFile(dir.toFile(), "moved.log");
        LogFileAccessor.setLogFile(moved);
        assertEquals(moved.getAbsolutePath(), LogFileAccessor.getLogFile().getAbsolutePath());
        logger.info("after move");
        // After this call the root level is WARN, so the INFO line "hidden" is filtered out and
        // only the WARN line reaches the moved file.
        LogFileAccessor.setRootLogLevel("WARN");
        logger.info("hidden");
        logger.warn("shown");

        final String before = Files.readString(Path.of(first.getPath()));
        final String after = Files.readString(Path.of(moved.getPath()));
        // The first file keeps only the lines logged before the move.
        assertTrue(before.contains("INFO before move") && !before.contains("after move"), before);
        assertTrue(after.contains("INFO after move") && after.contains("WARN shown"), after);
        assertFalse(after.contains("hidden"), after);
    }
}
