/*
 * Forwards lines of text to a worker context as progress messages and reports whether that context
 * has been canceled. message delivers on the caller's thread, while messageInThread hands the same
 * call to a new thread so the caller does not wait for it.
 */
package com.landavex.foundation.commandline;

import com.landavex.foundation.activity.IWorkerContext;

public final class ProcessMessageSink {
    private final IWorkerContext m_workerContext;

    public ProcessMessageSink(IWorkerContext workerContext) {
        assert workerContext != null : "Parameter 'workerContext' of method 'ProcessMessageSink' must not be null";
        m_workerContext = workerContext;
    }

    public void message(String message) {
        assert message != null: "Parameter 'message' of method 'message' must not be null";
        m_workerContext.working(message, true);
    }

    public void messageInThread(String message) {
        assert message != null: "Parameter 'message' of method 'messageInThread' must not be null";
        (new Thread(() -> m_workerContext.working(message, true))).start();
    }

    /**
     * Delegates directly, so the answer changes as soon as the worker context is canceled.
     */
    public boolean hasBeenCanceled() {
        return m_workerContext.hasBeenCanceled();
    }
}
