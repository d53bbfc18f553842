/*
 * Common base for queued requests that add or remove a handler, storing the handler next to the
 * adapter and dispatcher kept by its superclass.
 */
package com.landavex.foundation.event;

abstract class ModifyHandlerRequest extends QueuedEventAdapterRequest
{
  private final IEventHandler<?> m_handler;

  /**
   * Request for handler add or remove.
   */
  ModifyHandlerRequest(IDispatcher dispatcher, EventAdapter<? extends Event> adapter, IEventHandler<?> handler)
  {
    super(dispatcher, adapter);

    assert handler != null : "'handler' must not be null";

    m_handler = handler;
  }

  final IEventHandler<?> getHandler()
  {
    return m_handler;
  }
}
