/*
 * Contract for receiving progress messages, polling for cancellation, and storing the final
 * result, URI and content of a connection.
 */
package com.landavex.foundation.utilities;

public interface IConnectionConsumer
{
    void working(String message);

    String getLastMessage();

    boolean hasBeenCanceled();

    void consumeResult(HttpConnectionResult result, String uri, String content);

    public HttpConnectionResult getResult();

    String getURI();

    String getContent();
}
