/*
 * Base for queued dispatcher requests that act on one event adapter; the adapter is fixed at
 * construction and asserted to be non-null.
 */
package com.landavex.foundation.event;

abstract class QueuedEventAdapterRequest extends QueuedRequest
{
  private final EventAdapter<? extends Event> m_adapter;

  QueuedEventAdapterRequest(IDispatcher dispatcher, EventAdapter<? extends Event> adapter)
  {
    super(dispatcher);

    assert adapter != null : "'adapter' must not be null";

    m_adapter = adapter;
  }

  final EventAdapter<? extends Event> getAdapter()
  {
    return m_adapter;
  }
}
