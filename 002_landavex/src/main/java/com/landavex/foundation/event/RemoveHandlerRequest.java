/*
 * Queued request that, when performed, removes the handler from the adapter on its dispatcher.
 */
package com.landavex.foundation.event;

final class RemoveHandlerRequest extends ModifyHandlerRequest
{
  RemoveHandlerRequest(IDispatcher dispatcher, EventAdapter<? extends Event> adapter, IEventHandler<?> handler)
  {
    super(dispatcher, adapter, handler);
  }

  @Override
  void perform()
  {
    getDispatcher().removeHandler(getAdapter(), getHandler());
  }
}
