package com.landavex.foundation.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * This class configures logback from a configuration file.
 */
public class LogbackConfigurator {

    private LogbackConfigurator() {
        // Hide constructor
    }

    /**
     * Configure the default logback instance.
     *
     * @param configFile The logback configuration file.
     * @param properties The properties to be used in the logback configuration.
     * 
     * @throws Exception if unable to read from stream or to apply the configuration.
     */
    public static void configure(final URL configFile, Map<String, String> properties) throws Exception {
        assert configFile != null : "Parameter 'configFile' of method 'setLogbackFile' must not be null";

        final LoggerContext logContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        final JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(logContext);

        logContext.reset();

        for(Map.Entry<String,String> next : properties.entrySet()) {
            logContext.putProperty(next.getKey(), next.getValue());
        }

        try (InputStream configStream = configFile.openStream()) {
            configurator.doConfigure(configStream);
        }
    }
}
