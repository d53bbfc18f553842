/*
 * Records the latest progress message and the final outcome of a connection in plain fields, so
 * callers can read the result, URI and content after consumeResult has run; cancellation is never
 * reported.
 */
package com.landavex.foundation.utilities;

public class HttpConnectionConsumer implements IConnectionConsumer
{
    private String m_lastMessage;
    private HttpConnectionResult m_result;
    private String m_content;
    private String m_uri;

    @Override public void working(String message)
    {
        m_lastMessage = message;
    }

    @Override public String getLastMessage()
    {
        return m_lastMessage;
    }

    @Override public boolean hasBeenCanceled()
    {
        return false;
    }

    /**
     * Each call overwrites all three stored values, and the getters return null until the first
     * call.
     */
    @Override public void consumeResult(HttpConnectionResult result, String uri, String content)
    {
        m_result = result;
        m_uri = uri;
        m_content = content;
    }

    @Override public HttpConnectionResult getResult()
    {
        return m_result;
    }

    @Override public String getURI()
    {
        return m_uri;
    }

    @Override public String getContent()
    {
        return m_content;
    }
}
