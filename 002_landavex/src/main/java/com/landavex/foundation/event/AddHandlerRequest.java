package com.landavex.foundation.event;

/**
 * Request with a new event handler to be added to an event dispatcher.
 */
final class AddHandlerRequest extends ModifyHandlerRequest {
    /**
     * @param dispatcher the dispatcher whose set of event handlers is to be modified
     * @param adapter    the adapter to bind the handler with
     * @param handler    the event handler to be added
     */
    AddHandlerRequest(IDispatcher dispatcher, EventAdapter<? extends Event> adapter, IEventHandler<?> handler) {
        super(dispatcher, adapter, handler);
    }

    /** Performs the addition of the stored event handler to the specified dispatcher. */
    @Override
    void perform() {
        // The handler is added only when perform() is called, not when the request is constructed.
        getDispatcher().addHandler(getAdapter(), getHandler());
    }
}
