/*
 * Holds a dispatch request that was deferred because another dispatch was running, and delivers
 * its event once the dispatch loop reaches it.
 */
package com.landavex.foundation.event;

final class EventDispatchRequest extends QueuedEventAdapterRequest
{
  private final Object m_emitter;
  private final Event m_event;

  /**
   * Dispatch request.
   */
  EventDispatchRequest(IDispatcher dispatcher, EventAdapter<? extends Event> adapter, Object emitter, Event event)
  {
    super(dispatcher, adapter);

    assert emitter != null : "'emitter' must not be null";
    assert event != null : "'event' must not be null";

    m_emitter = emitter;
    m_event = event;
  }

  @Override
  protected void perform()
  {
    // Calls forwardEvent, not dispatch, so the queued event is delivered inside the running drain
    // loop without trying to take the dispatch marker again.
    getDispatcher().forwardEvent(getAdapter(), m_emitter, m_event);
  }
}
