/*
 * Root of the queued requests; each one holds its dispatcher and carries out its action on it in
 * perform.
 */
package com.landavex.foundation.event;

abstract class QueuedRequest
{
  private final IDispatcher m_dispatcher;

  QueuedRequest(IDispatcher dispatcher)
  {
    assert dispatcher != null : "'dispatcher' must not be null";

    m_dispatcher = dispatcher;
  }

  final IDispatcher getDispatcher()
  {
    return m_dispatcher;
  }

  abstract void perform();
}
