/*
 * Lets long-running work report progress, optionally logged, and poll for cancellation.
 */
package com.landavex.foundation.activity;

public interface IWorkerContext
{
    void working(String message, boolean log);

    boolean hasBeenCanceled();
}
