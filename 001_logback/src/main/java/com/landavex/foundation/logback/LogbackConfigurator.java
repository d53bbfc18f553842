/*
 * Reconfigures logback at runtime from a Joran configuration URL, first clearing the context and
 * then seeding it with caller-supplied properties.
 */
package com.landavex.foundation.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class LogbackConfigurator
{
    private LogbackConfigurator()
    {
    }

    public static void configure(final URL configFile, final Map<String, String> properties) throws Exception
    {
        assert configFile != null : "Parameter 'configFile' of method 'setLogbackFile' must not be null";
        final LoggerContext logContext = (LoggerContext)LoggerFactory.getILoggerFactory();
        final JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(logContext);
        // Reset drops existing appenders and context properties, so the properties are put
        // afterwards to survive and be available for substitution in the configuration.
        logContext.reset();
        for (final Map.Entry<String, String> next : properties.entrySet())
        {
        	logContext.putProperty(next.getKey(), next.getValue());
        }
        // The stream is closed even when doConfigure throws, and that exception reaches the
        // caller.
        try (InputStream configStream = configFile.openStream())
        {
            configurator.doConfigure(configStream);
        }
    }
}
