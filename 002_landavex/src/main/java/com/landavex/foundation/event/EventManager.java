package com.landavex.foundation.event;

import com.landavex.foundation.utilities.ExceptionUtility;
import com.landavex.foundation.utilities.StringUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The global manager for events. Adding/removing a handler while an event is being dispatched is queued until the
 * dispatching is finished.
 */
public final class EventManager
{

  private static final Logger LOGGER = LoggerFactory.getLogger(EventManager.class);

  /**
   * A single manager and dispatcher per class loader; all registrations are global.
   */
  private static final EventManager s_instance = new EventManager();

  private final Dispatcher m_dispatcher = new Dispatcher();

  // -----------------------------------------------------------------------------------------------------------------------------

  private EventManager()
  {
    // private
  }

  public static EventManager getInstance()
  {
    return s_instance;
  }

  /**
   * Set an event forwarder. The forwarder must run the passed runnables on the thread where the dispatching should
   * happen.
   *
   * If the forwarder is set to 'null', the dispatcher uses its own forwarder which immediately forwards
   * all events.
   */
  public void setEventForwarder(IEventForwarder forwarder)
  {
    // Null reverts to immediate forwarding on the dispatching thread.
    m_dispatcher.setEventForwarder(forwarder);
  }

  /**
   * Pass event to dispatching and forwarding.
   * @param emitter is used in order to check if the same registrant is also emitting the events
   */
  public <T extends Event> void dispatch(final Object emitter, T event)
  {
    // The emitter must also be non-null; the dispatcher asserts it.
    assert event != null : "'event' must not be null";

    if (LOGGER.isTraceEnabled())
    {
      // always first check .isTraceEnabled or .isDebugEnabled before adding info to the event

      // use addDebugInfo for each event so that debugging is possible
      event.addDebugInfo("Event dispatch info [Emitter: " + emitter.getClass().getName() + "]" + StringUtility.LINE_SEPARATOR + ExceptionUtility.collectAll(new Throwable("Event dispatch stack")));
    }

    // Uses the runtime class, so handlers attached for a superclass do not receive this event.
    EventAdapter<? extends Event> eventAdapter = m_dispatcher.getEventAdapter(event.getClass());

    m_dispatcher.dispatch(eventAdapter, emitter, event);
  }

  /**
   * Attach event handler for specific event.<p>
   * The handler is not attached if the registrant already has a handler for the same event class.
   */
  public <T extends Event> boolean attach(EventHandler<T> handler)
  {
    assert handler != null : "'handler' must not be null";

    // A registrant holds at most one handler per event class; a second attach returns false and
    // keeps the first handler.
    if (!isAttached(handler.getEventClass(), handler.getRegistrant()))
    {
      m_dispatcher.addEventHandler(m_dispatcher.getEventAdapter(handler.getEventClass()), handler);
      return true;
    }

    return false;
  }

  /**
   * Detach an event handler from a specific event
   */
  public <T extends Event> boolean detach(Class<T> eventClass, Object registrant)
  {
    assert eventClass != null : "Parameter 'eventClass' of method 'detach' must not be null";
    assert registrant != null : "Parameter 'registrant' of method 'detach' must not be null";

    if (isAttached(eventClass, registrant))
    {
      // While a dispatch is running, the removal is queued, so the handler may still receive the
      // current event.
      m_dispatcher.removeEventHandler(eventClass, registrant);
      return true;
    }

    return false;
  }

  /**
   * Check if an EventHandler of the registrant is attached for the specified event.
   */
  public <T extends Event> boolean isAttached(Class<T> eventClass, Object registrant)
  {
    assert eventClass != null : "Parameter 'eventClass' of method 'isAttached' must not be null";
    assert registrant != null : "Parameter 'registrant' of method 'isAttached' must not be null";

    return m_dispatcher.isAttached(eventClass, registrant);
  }

  /**
   * Check if event has at least one registered event handler.
   */
  public <T extends Event> boolean isEventHandled(Class<T> eventClass)
  {
    assert eventClass != null : "Parameter 'eventClass' of method 'isEventHandled' must not be null";

    // Creates the adapter if the class was never used; false until a handler has been added.
    return m_dispatcher.hasHandlers(m_dispatcher.getEventAdapter(eventClass));
  }

  /**
   * Put registrant object to sleep. If the registrant is asleep no events are send to the registrant until it is waken up again.
   *
   * @param registrant
   * used as owner for event handlers
   */
  public void putToSleep(Object registrant, IRegistrantRequestPerformed performed)
  {
    assert registrant != null : "Parameter 'registrant' of method 'putToSleep' must not be null";
    assert performed != null : "Parameter 'performed' of method 'putToSleep' must not be null";

    // The callback follows the state change and may be delayed while a dispatch is running or by
    // the forwarder.
    m_dispatcher.putToSleep(registrant, performed);
  }

  /**
   * Wake up registrant object. Afterwards events are sent to the registrant again.
   *
   * @param registrant
   * used as owner for event handlers
   */
  public void wakeUp(Object registrant, IRegistrantRequestPerformed performed)
  {
    assert registrant != null : "Parameter 'registrant' of method 'wakeUp' must not be null";
    assert performed != null : "Parameter 'performed' of method 'wakeUp' must not be null";

    m_dispatcher.wakeUp(registrant, performed);
  }
}
