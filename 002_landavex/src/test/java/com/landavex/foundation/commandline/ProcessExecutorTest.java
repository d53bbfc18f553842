/*
 * Runs shell commands through ProcessExecutor and checks both the return value and what ends up in
 * the OperationResult. With a plain OperationResult, execute returns text: stdout when the exit
 * value is 0, otherwise stderr, with the exit value written into the result while isSuccess still
 * holds. A program that cannot be started gives an empty string and a failure that carries the
 * supplied cause. With a ProcessOperationResult, execute returns a boolean, and each stderr line
 * goes through a ProcessMessageSink to a worker context unless that context reports cancellation.
 * The tests need sh on the PATH.
 */
package com.landavex.foundation.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landavex.foundation.activity.IWorkerContext;
import com.landavex.foundation.commandline.ProcessExecutor.ProcessOperationResult;
import com.landavex.foundation.utilities.OperationResult;
import com.landavex.foundation.utilities.OperationResultWithOutcome;

import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessExecutorTest {
    /**
     * The cause handed to every execute call; its presentation name "Failed" is the text the
     * unstartable-program case looks for in the result.
     */
    private enum Cause implements OperationResult.IMessageCause {
        FAILED;

        @Override
        public String getStandardName() {
            return "failed";
        }

        @Override
        public String getPresentationName() {
            return "Failed";
        }
    }

    /**
     * Wrapping a script as sh -c lets one argument list use redirections, several commands and a
     * chosen exit code.
     */
    private static List<String> sh(String script) {
        return List.of("sh", "-c", script);
    }

    @Test
    void executeReturnsTheOutput() {
        OperationResult result = new OperationResult("echo");
        // Two stdout lines come back joined by a newline with no trailing newline; a null
        // directory runs in the current one.
        assertEquals("hello\nworld", ProcessExecutor.execute(sh("echo hello; echo world"), null, result, Cause.FAILED));
        assertTrue(result.isSuccess());
    }

    @Test
    void failuresAreReported() {
        OperationResult result = new OperationResult("exit 3");
        // On exit 3 the returned text is the stderr "oops", not the stdout "out", and the result
        // text puts "Exit value: 3" on one line and stderr on the next.
        assertEquals("oops", ProcessExecutor.execute(sh("echo out; echo oops >&2; exit 3"), null, result, Cause.FAILED));
        assertTrue(result.isSuccess());
        assertTrue(result.toString().contains("Exit value: 3\noops"), result.toString());

        result = new OperationResult("exit 2");
        ProcessExecutor.execute(sh("exit 2"), null, result, Cause.FAILED);
        // When the process prints nothing, the report says so next to the exit value.
        assertTrue(result.toString().contains("Exit value: 2, no output!"), result.toString());

        result = new OperationResult("missing");
        // A path that cannot be executed returns "" and marks the result as a failure.
        assertEquals("", ProcessExecutor.execute(List.of("/no/such/program"), null, result, Cause.FAILED));
        assertTrue(result.isFailure());
        assertTrue(result.toString().contains("Failed"), result.toString());
    }

    @Test
    void processResultGivesExitValueOutputAndErrorLines(@TempDir Path dir) throws Exception {
        // The array lets the anonymous context read a cancel flag that the test flips later, since
        // captured locals must be effectively final.
        List<String> messages = new ArrayList<>();
        boolean[] canceled = { false };
        ProcessMessageSink sink = new ProcessMessageSink(new IWorkerContext() {
            @Override
            public void working(String message, boolean log) {
                messages.add(message);
            }

            @Override
            public boolean hasBeenCanceled() {
                return canceled[0];
            }
        });
        ProcessOperationResult result = new ProcessOperationResult("pwd", sink);
        // The temp directory is passed as the working directory, so pwd prints it; exit 0 makes
        // execute return true.
        assertTrue(ProcessExecutor.execute(sh("pwd; echo err1 >&2; echo err2 >&2"), new TFile(dir.toFile()), result, Cause.FAILED));
        assertEquals(0, result.getExitValue());
        // Both sides go through toRealPath because the temp directory may be reached through a
        // symbolic link.
        assertEquals(dir.toRealPath(), Path.of(result.getOutput()).toRealPath());
        // Each stderr line reaches the worker context as its own message, in order.
        assertEquals(List.of("err1", "err2"), messages);

        // Once the context reports cancellation, the sink forwards nothing, so err3 is missing
        // from messages. A nonzero exit makes execute return false while the output still holds
        // stderr.
        canceled[0] = true;
        result = new ProcessOperationResult("canceled", sink);
        assertFalse(ProcessExecutor.execute(sh("echo err3 >&2; exit 4"), null, result, Cause.FAILED));
        assertEquals(4, result.getExitValue());
        assertEquals("err3", result.getOutput());
        assertEquals(List.of("err1", "err2"), messages);
    }

    @Test
    void whichFindsPrograms() {
        // which resolves a bare name to an executable path ending in the program name.
        OperationResultWithOutcome<String> found = ProcessExecutor.which("sh");
        assertTrue(found.isSuccess());
        assertTrue(found.getOutcome().endsWith("/sh") && new File(found.getOutcome()).canExecute(), found.getOutcome());

        // An unknown name gives a failure whose text quotes the name.
        OperationResultWithOutcome<String> missing = ProcessExecutor.which("no-such-program-here");
        assertTrue(missing.isFailure());
        assertTrue(missing.toString().contains("'no-such-program-here' not found."), missing.toString());
    }
}
