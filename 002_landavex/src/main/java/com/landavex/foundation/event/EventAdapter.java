package com.landavex.foundation.event;

import java.util.Collection;

/**
 * Used to get type safeness when invoking event handlers (see reason below).<p>
 * Correct dispatching needs this class as a wrapper (otherwise an event for which a
 * handler is registered for a subclass of it, would be passed also to handler for
 * the same events (subclasses) which are registered for the base class).
 */
final class EventAdapter<T extends Event>
{
  /**
   * Handlers of this adapter receive only events whose runtime class is exactly this class.
   */
  final private Class<T> m_eventClass;


  EventAdapter(Class<T> eventClass)
  {
    assert eventClass != null : "Parameter 'eventClass' of method 'EventAdapter' must not be null";

    m_eventClass = eventClass;
  }

  /**
   * The runnable may run immediately or later on another thread, depending on the forwarder, so
   * the handler collection must not be changed afterwards.
   */
  @SuppressWarnings("unchecked")
  final void forwardToSpecificHandler(final Event event, final Object emitter, final Collection<IEventHandler<?>> handler, final IRegistrantStateProvider provider, final IEventForwarder forwarder)
  {

    assert event != null : "Parameter 'event' of method 'forwardToSpecificHandler' must not be null";
    assert emitter != null : "Parameter 'emitter' of method 'forwardToSpecificHandler' must not be null";
    assert handler != null && !handler.isEmpty() : "Parameter 'handler' of method 'forwardToSpecificHandler' must not be empty";
    assert provider != null : "Parameter 'provider' of method 'forwardToSpecificHandler' must not be null";
    assert forwarder != null : "Parameter 'forwarder' of method 'forwardToSpecificHandler' must not be null";

    forwarder.runEventDispatch(event.getClass(), new Runnable()
    {
      @Override
      public void run()
      {
        for(IEventHandler<?> nextHandler : handler)
        {
          Object nextRegistrant = nextHandler.getRegistrant();

          // Identity comparison: a registrant never receives its own events. Sleep state is read
          // when the runnable runs, not when it is created.
          if (nextRegistrant != emitter && !provider.isSleeping(nextRegistrant))
          {
            ((IEventHandler<Event>) nextHandler).handleEvent(event);
          }
        }
      }

      @Override
      public String toString()
      {
        return event.toString();
      }
    });
  }

  @Override
  public String toString()
  {
    return new StringBuilder("Event adapter [").append(m_eventClass.getName()).append("]").toString();
  }

  // Interface
  // ---------------------------------------------------------------------------------------------------------------------------

  interface IRegistrantStateProvider
  {
    boolean isSleeping(Object registrant);
  }

}
