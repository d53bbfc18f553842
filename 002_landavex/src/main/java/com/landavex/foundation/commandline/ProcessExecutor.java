package com.landavex.foundation.commandline;

import com.landavex.foundation.utilities.OperationResult;
import com.landavex.foundation.utilities.OperationResultWithOutcome;
import com.landavex.foundation.utilities.Platform;
import com.landavex.foundation.utilities.StringUtility;

import de.schlichtherle.truezip.file.TFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Executes a command and provides information about the result. */
public final class ProcessExecutor {
    /**
     * Causes reported by which(): one per lookup command, plus one for an executable that could
     * not be found.
     */
    private enum WhichMessageCause implements OperationResult.IMessageCause {
        WHICH_NOT_FOUND, WHERE_NOT_FOUND, EXECUTABLE_NOT_FOUND;

        /** @see com.landavex.foundation.utilities.OperationResult.IMessageCause#getStandardName() */
        @Override
        public String getStandardName() {
            return StringUtility.convertConstantNameToStandardName(name());
        }

        /** @see com.landavex.foundation.utilities.OperationResult.IMessageCause#getPresentationName() */
        @Override
        public String getPresentationName() {
            return StringUtility.convertConstantNameToPresentationName(name());
        }
    }

    public enum ProcessMessageCause implements OperationResult.IMessageCause {
        EXIT_VALUE_NOT_ZERO;

        /** @see com.landavex.foundation.utilities.OperationResult.IMessageCause#getStandardName() */
        @Override
        public String getStandardName() {
            return StringUtility.convertConstantNameToStandardName(name());
        }

        /** @see com.landavex.foundation.utilities.OperationResult.IMessageCause#getPresentationName() */
        @Override
        public String getPresentationName() {
            return StringUtility.convertConstantNameToPresentationName(name());
        }
    }

    public static class ProcessOperationResult extends OperationResult {
        private int m_exitValue;
        private String m_output;
        private final ProcessMessageSink m_messageSink;

        public ProcessOperationResult(String description) {
            this(description, null);
        }

        public ProcessOperationResult(String description, ProcessMessageSink messageSink) {
            super(description);
            // -1 marks that no exit value has been received yet; execute() sets it back to -1 when
            // the process fails to start or is interrupted.
            m_exitValue = -1;
            m_messageSink = messageSink;
        }

        public ProcessMessageSink getMessageSink() {
            return m_messageSink;
        }

        public int getExitValue() {
            return m_exitValue;
        }

        public void setExitValue(int exitValue) {
            m_exitValue = exitValue;
        }

        public String getOutput() {
            // Callers never see null, even before any output has been set.
            return m_output == null ? "" : m_output;
        }

        public void setOutput(String output) {
            m_output = output;
        }

        /**
         * Copies this result's messages and uses the output, never null, as the outcome.
         */
        public OperationResultWithOutcome<String> adaptToOutcomeString() {
            OperationResultWithOutcome<String> result = new OperationResultWithOutcome<String>(getDescription());
            result.addMessagesFrom(this);
            result.setOutcome(getOutput());
            return result;
        }
    }

    private ProcessExecutor() {
        // to prevent creating instances from this utility class
    }

    /**
     * Executes the command pointed to by the first element of the command list using the remaining elements of
     * the list as the command's parameters. The lifecycle of the started process is managed by this method.
     * 
     * @param cmd                  the command to be executed with its parameters
     * @param workingDirectory     the directory where the command will be executed
     * @param operationResult      the operation result collection the IMessageCause entries are added to
     * @param errorCause           the IMessageCause object to be used in case of a thrown exception
     * @return the output of the command (the error output if it failed and wrote any), never <code>null</code>
     */
    public static String execute(List<String> cmd, TFile workingDirectory, OperationResult operationResult, OperationResult.IMessageCause errorCause) {
        assert cmd != null && cmd.size() > 0 : "Parameter 'cmd' of method 'execute' must not be empty";
        assert operationResult != null : "Parameter 'operationResult' of method 'execute' must not be null";
        assert errorCause != null : "Parameter 'errorCause' of method 'execute' must not be null";

        // A fresh result without a message sink is used, so error output is not forwarded while
        // running; only its messages are copied back.
        ProcessOperationResult processOperationResult = new ProcessOperationResult(operationResult.getDescription());
        execute(cmd, workingDirectory, processOperationResult, errorCause);
        operationResult.addMessagesFrom(processOperationResult);
        return processOperationResult.getOutput();
    }

    /**
     * Executes the command pointed to by the first element of the command list using the remaining elements of
     * the list as the command's parameters. The lifecycle of the started process is managed by this method.
     * 
     * @param cmd                  the command to be executed with its parameters
     * @param workingDirectory     the directory where the command will be executed
     * @param operationResult      the operation result collection the IMessageCause entries are added to
     * @param errorCause           the IMessageCause object to be used in case of a thrown exception
     * @return <code>true</code> if the process ended with exit value 0, <code>false</code> otherwise
     */
    public static boolean execute(List<String> cmd, TFile workingDirectory, ProcessOperationResult operationResult, OperationResult.IMessageCause errorCause) {
        assert cmd != null && cmd.size() > 0 : "Parameter 'cmd' of method 'execute' must not be empty";
        assert operationResult != null : "Parameter 'operationResult' of method 'execute' must not be null";
        assert errorCause != null : "Parameter 'errorCause' of method 'execute' must not be null";

        String output = "";
        String errors = "";
        ProcessBuilder builder = new ProcessBuilder(cmd);
        if (workingDirectory != null) {
            builder.directory(workingDirectory);
        }
        Process process = null;
        try {
            process = builder.start();
            // Both pipes are drained on their own threads while waiting, because a process can
            // block once a pipe buffer fills up.
            ProcessStream outputStream = new ProcessStream("STANDARD OUT", process.getInputStream(), null);
            // Only error-stream lines are forwarded to the sink, if there is one.
            ProcessStream errorStream = new ProcessStream("STANDARD ERR", process.getErrorStream(), operationResult.getMessageSink());
            outputStream.start();
            errorStream.start();
            process.waitFor();
            // Joining after waitFor() makes sure every line has been read before the collected
            // output is taken.
            outputStream.join();
            errorStream.join();

            int exitValue = process.exitValue();
            output = outputStream.getOutput();
            errors = errorStream.getOutput();
            operationResult.setExitValue(exitValue);
            operationResult.setOutput(output);

            if (exitValue == 0) {
                return true;
            }
            String msg;
            // Error output is preferred in the warning; with both streams empty, exit value 2
            // gives "Exit value: 2, no output!".
            if (errors.length() > 0) {
                msg = errors;
            } else {
                msg = output;
            }
            operationResult.addWarning(ProcessMessageCause.EXIT_VALUE_NOT_ZERO, "Exit value: %s%s", exitValue, msg.isEmpty() ? ", no output!" : "\n" + msg);
            // On failure the stored output becomes the error text if there was any, so callers get
            // the reason instead of normal output.
            operationResult.setOutput(msg);
            return false;
        } catch (InterruptedException | IOException ex) {
            // Start failures and interrupts are reported with the caller's cause, exit value -1
            // and empty output. A started process is ended, and an interrupt is kept for the caller.
            if (process != null) {
                process.destroy();
            }
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            operationResult.addError(errorCause, ex);
            operationResult.setExitValue(-1);
            operationResult.setOutput("");
            return false;
        }
    }

    /**
     * Runs the specified system command and returns the path to the program found.
     * 
     * @param executable name of the executable to look for
     * @return a result whose outcome is the path to the {@code executable} if it could be found
     */
    public static OperationResultWithOutcome<String> which(String executable) {
        assert executable != null && executable.length() > 0 : "Parameter 'executable' of method 'which' must not be empty";

        ProcessOperationResult processResult = new ProcessOperationResult("Searching for executable " + executable);
        boolean success;
        if (Platform.isWindows()) {
            success = ProcessExecutor.execute(Arrays.asList("where", executable), null, processResult, WhichMessageCause.WHERE_NOT_FOUND);
        } else {
            success = ProcessExecutor.execute(Arrays.asList("which", executable), null, processResult, WhichMessageCause.WHICH_NOT_FOUND);
        }
        // Only exit value 1 counts as "not found"; other failures, including -1 from an exception,
        // go to the else branch with their messages.
        if (!success && processResult.getExitValue() == 1) {
            if (Platform.isMac()) {
                // On macOS a file directly in /usr/local/bin is accepted even when the lookup
                // command did not find it.
                String usrLocalBin = "/usr/local/bin/" + executable;
                TFile file = new TFile(usrLocalBin);
                if (file.exists() && file.isFile()) {
                    // The earlier failure is overwritten so the returned result reports success
                    // with this path as its outcome.
                    processResult.setExitValue(0);
                    processResult.setIsSuccess(true);
                    processResult.setOutput(usrLocalBin);
                    return processResult.adaptToOutcomeString();
                }
            }
            processResult.addWarning(WhichMessageCause.EXECUTABLE_NOT_FOUND, "'%s' not found.", executable);
            OperationResultWithOutcome<String> result = processResult.adaptToOutcomeString();
            // Failure is set explicitly on the outcome because the added entry is only a warning.
            result.setIsSuccess(false);
            return result;
        } else {
            // The outcome is the raw command output; "where" can print several matching paths, one
            // per line.
            return processResult.adaptToOutcomeString();
        }
    }
}
