/*
 * Reads one input stream line by line on its own thread, collecting the text and optionally
 * echoing each line to the log and a message sink. The owner must start the thread and join it
 * before calling getOutput, because the builder is filled without synchronization and join is what
 * makes its contents visible.
 */
package com.landavex.foundation.commandline;

import com.landavex.foundation.utilities.StringUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Thread for reading a process output stream. */
public final class ProcessStream extends Thread {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessStream.class);
    private final InputStream m_is;
    private final StringBuilder m_output;
    private final ProcessMessageSink m_messageSink;
    private volatile boolean m_completed;

    public ProcessStream(String name, InputStream is, ProcessMessageSink messageSink) {
        super(name);
        assert is != null : "Parameter 'is' of method 'ProcessStream' must not be null";
        m_is = is;
        m_output = new StringBuilder(256);
        m_messageSink = messageSink;
    }

    /** @see java.lang.Thread#run() */
    @Override
    public void run() {
        m_completed = false;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(m_is))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is stored with the default separator, so lines "a" and "b" give
                // "a<sep>b<sep>", which getOutput trims back to "a<sep>b".
                m_output.append(line + StringUtility.DEFAULT_LINE_SEPARATOR);
                // After cancellation, lines are still collected but no longer logged or forwarded.
                if (m_messageSink != null && !m_messageSink.hasBeenCanceled()) {
                    LOGGER.info(line);
                    m_messageSink.message(line);
                }
            }
        } catch (IOException ioe) {
            LOGGER.error("Couldn't read from " + getName(), ioe);
        }
        // This is also reached after a read error, so it marks the end of reading, not success.
        m_completed = true;
    }

    public String getOutput() {
        return m_output.toString().trim();
    }

    public boolean isCompleted() {
        return m_completed;
    }
}
