/*
 * Callbacks that queued requests use to act on the dispatcher: delivering an event, changing the
 * handler registries, and changing a registrant's sleep state while reporting the resulting state
 * to a callback.
 */
package com.landavex.foundation.event;

public interface IDispatcher
{
  /**
   * Forward an event. The event should be only forwarded through {@link IEventForwarder}
   */
  void forwardEvent(EventAdapter<? extends Event> adapter, Object emitter, Event event);

  void addHandler(EventAdapter<? extends Event> adapter, IEventHandler<?> handler);

  void removeHandler(EventAdapter<? extends Event> adapter, IEventHandler<?> handler);

  void putToSleep(Object registrant, IRegistrantRequestPerformed performed, IRegistrantRequestPerformed.RegistrantState state);

  void wakeUp(Object registrant, IRegistrantRequestPerformed performed, IRegistrantRequestPerformed.RegistrantState state);
}
