package com.landavex.foundation.event;

/**
 * This class handles the correct type 'T' of events.<p>
 * The method 'getRegistrant' is necessary in order to check duplicate registrations, and to get the 'owner' for an
 * event handler.
 */
public abstract class EventHandler<T extends Event> implements IEventHandler<T>
{

  private final Class<T> m_eventClass;
  /**
   * Owner of the handler. It identifies the handler for detach and isAttached, and is compared by
   * identity with the emitter to skip self-sent events.
   */
  private final Object m_registrant;

  // ---------------------------------------------------------------------------------------------------------------------------

  /**
   * Constructor for event handler.
   */
  protected EventHandler(Class<T> eventClass, Object registrant)
  {
    assert eventClass != null : "Parameter 'eventClass' of method 'EventHandler' must not be null";
    assert registrant != null : "Parameter 'registrant' of method 'EventHandler' must not be null";

    m_eventClass = eventClass;
    m_registrant = registrant;
  }

  public final Class<T> getEventClass()
  {
    return m_eventClass;
  }

  @Override
  public final Object getRegistrant()
  {
    return m_registrant;
  }

  @Override
  public abstract void handleEvent(T event);
}
