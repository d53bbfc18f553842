/*
 * Keeps the event registries (one adapter per exact event class, an ordered handler list per
 * adapter, a handler set per registrant, and the set of sleeping registrants) and delivers events
 * through them. dispatch marks one adapter as being dispatched under the monitor, forwards the
 * event, then drains a FIFO of deferred requests until it is empty. Handler changes, sleep and
 * wake requests, and nested dispatches that arrive while the marker is set wait in that queue.
 * Forced events skip the marker and the queue. The actual handler calls run inside a runnable
 * given to the configured forwarder, which by default is the dispatcher itself and runs it at
 * once.
 */
package com.landavex.foundation.event;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles all registered events, and dispatching of these to all registered handler.
 */
final class Dispatcher implements EventAdapter.IRegistrantStateProvider, IDispatcher, IEventForwarder
{
  private static final Logger LOGGER = LoggerFactory.getLogger(Dispatcher.class);

  /**
   * Keyed by the exact runtime class, so a subclass event gets its own adapter and is never
   * delivered to handlers registered for its base class.
   */
  private final Map<Class<?>, EventAdapter<? extends Event>> m_eventAdapter = new THashMap<Class<?>, EventAdapter<? extends Event>>();
  /**
   * Each adapter gets its list when getEventAdapter creates it, so every adapter handed out by
   * getEventAdapter has an entry here, which the lookups in this class assert.
   */
  private final Map<EventAdapter<? extends Event>, List<IEventHandler<?>>> m_adapterToHandler = new THashMap<EventAdapter<? extends Event>, List<IEventHandler<?>>>();
  /**
   * An entry exists only while the registrant has at least one handler, because removeHandler
   * drops it when the set becomes empty.
   */
  private final Map<Object, Set<IEventHandler<?>>> m_registrantToHandler = new THashMap<Object, Set<IEventHandler<?>>>();
  /**
   * Read per handler at delivery time through isSleeping, and changed by the three-argument
   * putToSleep and wakeUp.
   */
  private final Set<Object> m_sleepingRegistrants = new THashSet<Object>();
  /**
   * Requests deferred while a dispatch is marked, performed in insertion order by the dispatch
   * loop.
   */
  private final Deque<QueuedRequest> m_requests = new LinkedList<QueuedRequest>();

  /**
   * Is set in 'dispatch' and used in order to block all other requests, if some other event is currently dispatched.
   * This is necessary to prevent concurrent modification on adapter - handler map and existing
   * event dispatching. In case a handler is added/removed during event dispatch, the request is transferred to a queue
   * and executed after the current dispatching is finished. Synchronize on 'this' if you access 'm_currentlyDispatchingForAdapter'.
   */
  private EventAdapter<? extends Event> m_currentlyDispatchingForAdapter;

  /**
   * Can be set by the EventManager if a custom forwarder should be used.
   */
  private IEventForwarder m_forwarder = this;

  Dispatcher()
  {
    // package private
  }

  void setEventForwarder(IEventForwarder forwarder)
  {
    // A null forwarder restores the dispatcher itself, so m_forwarder is never null, as
    // forwardToSpecificHandler asserts.
    if (forwarder != null)
    {
      m_forwarder = forwarder;
    }
    else
    {
      m_forwarder = this;
    }
  }

  /**
   * Creates the adapter on the first request for a class and returns the same instance afterwards,
   * because adapters are used as keys in m_adapterToHandler.
   */
  synchronized <T extends Event> EventAdapter<? extends Event> getEventAdapter(Class<T> eventClass)
  {
    assert eventClass != null : "'eventClass' must not be null";

    EventAdapter<? extends Event> eventAdapter = m_eventAdapter.get(eventClass);
    if (eventAdapter == null)
    {
      eventAdapter = new EventAdapter<T>(eventClass);
      m_eventAdapter.put(eventClass, eventAdapter);

      assert !m_adapterToHandler.containsKey(eventAdapter) : "Already registered: " + eventAdapter;

      // The adapter and its empty handler list are registered together, so hasHandlers and
      // getHandlerForAdapter find a list for any adapter obtained here.
      m_adapterToHandler.put(eventAdapter, new ArrayList<IEventHandler<?>>());
    }

    return eventAdapter;
  }

  synchronized void addEventHandler(EventAdapter<? extends Event> adapter, IEventHandler<?> handler)
  {
    assert adapter != null : "'adapter' must not be null";
    assert handler != null : "'handler' must not be null";

    AddHandlerRequest addHandlerRequest = new AddHandlerRequest(this, adapter, handler);

    // While a dispatch is marked, the change is queued, so it takes effect in order after the
    // current delivery and any earlier queued requests.
    if (m_currentlyDispatchingForAdapter != null)
    {
      // wait until event dispatching is finished
      m_requests.add(addHandlerRequest);
    }
    else
    {
      addHandlerRequest.perform();
    }
  }

  synchronized void removeEventHandler(EventAdapter<? extends Event> adapter, IEventHandler<?> handler)
  {
    assert adapter != null : "'adapter' must not be null";
    assert handler != null : "'handler' must not be null";

    RemoveHandlerRequest removeHandlerRequest = new RemoveHandlerRequest(this, adapter, handler);

    if (m_currentlyDispatchingForAdapter != null)
    {
      // wait until event dispatching is finished
      m_requests.add(removeHandlerRequest);
    }
    else
    {
      removeHandlerRequest.perform();
    }
  }

  /**
   * Finds the handler by intersecting the registrant's handlers with the adapter's list; for
   * example, if the registrant holds hA for EventA and hB for EventB and the EventA list is [hA,
   * hX], only hA is left.
   */
  synchronized <T extends Event> void removeEventHandler(Class<T> eventClass, Object registrant)
  {
    assert eventClass != null : "'eventClass' must not be null";
    assert registrant != null : "'registrant' must not be null";

    EventAdapter<? extends Event> adapter = m_eventAdapter.get(eventClass);
    assert adapter != null : "'adapter' not found for: " + eventClass;

    final List<IEventHandler<?>> handlerForAdapter = getHandlerForAdapter(adapter);
    // Intersects a copy, because retainAll on the registry set itself would drop the registrant's
    // other handlers.
    final List<IEventHandler<?>> handlerForRegistrantCopy = new ArrayList<IEventHandler<?>>(getHandlerForRegistrant(registrant));
    handlerForRegistrantCopy.retainAll(handlerForAdapter);

    // Exactly one match is expected, because EventManager.attach refuses a second handler from the
    // same registrant for the same event class.
    assert handlerForRegistrantCopy.size() == 1 : "Handler not found (Event class/registrant): " + eventClass + "/" + registrant;

    RemoveHandlerRequest removeHandlerRequest = new RemoveHandlerRequest(this, adapter, handlerForRegistrantCopy.get(0));

    if (m_currentlyDispatchingForAdapter != null)
    {
      // wait until event dispatching is finished
      m_requests.add(removeHandlerRequest);
    }
    else
    {
      removeHandlerRequest.perform();
    }
  }

  synchronized void putToSleep(Object registrant, IRegistrantRequestPerformed performed)
  {
    assert registrant != null : "Parameter 'registrant' of method 'putToSleep' must not be null";
    assert performed != null : "Parameter 'performed' of method 'putToSleep' must not be null";

    // When performed, the request calls the three-argument putToSleep with the state ASLEEP, now
    // if nothing is dispatching or later from the dispatch loop.
    PutToSleepRequest request = new PutToSleepRequest(this, registrant, performed);

    if (m_currentlyDispatchingForAdapter != null)
    {
      // wait until event dispatching is finished
      m_requests.add(request);
    }
    else
    {
      request.perform();
    }
  }

  synchronized void wakeUp(Object registrant, IRegistrantRequestPerformed performed)
  {
    assert registrant != null : "Parameter 'registrant' of method 'wakeUp' must not be null";
    assert performed != null : "Parameter 'performed' of method 'wakeUp' must not be null";

    WakeUpRequest request = new WakeUpRequest(this, registrant, performed);

    if (m_currentlyDispatchingForAdapter != null)
    {
      // wait until event dispatching is finished
      m_requests.add(request);
    }
    else
    {
      request.perform();
    }
  }

  /**
   * Unlike removeEventHandler, this returns false instead of asserting when the class has no
   * adapter yet or the registrant has no handlers.
   */
  synchronized <T extends Event> boolean isAttached(Class<T> eventClass, Object registrant)
  {
    assert eventClass != null : "'eventClass' must not be null";
    assert registrant != null : "'registrant' must not be null";

    final EventAdapter<? extends Event> adapter = m_eventAdapter.get(eventClass);
    if (adapter == null)
    {
      return false;
    }

    final Set<IEventHandler<?>> handler = m_registrantToHandler.get(registrant);
    if (handler == null)
    {
      return false;
    }

    final List<Object> handlerForRegistrantCopy = new ArrayList<Object>(handler);
    final List<IEventHandler<?>> handlerForAdapter = getHandlerForAdapter(adapter);
    handlerForRegistrantCopy.retainAll(handlerForAdapter);

    if (!handlerForRegistrantCopy.isEmpty())
    {
      // More than one match would break the one-handler-per-registrant-and-class rule kept by
      // attach.
      assert handlerForRegistrantCopy.size() == 1 : "Handler not found (Event class/registrant): " + eventClass + "/" + registrant;
      return true;
    }

    return false;
  }

  /**
   * Counts every handler in the list, including those of sleeping registrants.
   */
  synchronized boolean hasHandlers(EventAdapter<? extends Event> adapter)
  {
    final List<IEventHandler<?>> handlerList = m_adapterToHandler.get(adapter);

    assert handlerList != null : "Adapter not registered: " + adapter;

    if (handlerList.size() > 0) return true;

    return false;
  }

  /**
   * Callers hold the monitor, since the list returned is the live registry list and not a copy.
   */
  private List<IEventHandler<?>> getHandlerForAdapter(EventAdapter<? extends Event> adapter)
  {
    assert adapter != null : "'adapter' must not be null";

    List<IEventHandler<?>> handlerList = m_adapterToHandler.get(adapter);

    assert handlerList != null : "Adapter not registered: " + adapter;

    return handlerList;
  }

  private Set<IEventHandler<?>> getHandlerForRegistrant(Object registrant)
  {
    assert registrant != null : "'registrant' must not be null";

    Set<IEventHandler<?>> handler = m_registrantToHandler.get(registrant);

    assert handler != null : "Registrant not found: " + registrant;

    return handler;
  }

  /**
   * Mutates the maps directly; it runs when nothing is dispatching, or from the queue after
   * delivery, and takes the monitor so that a forced event never copies a list in the middle of
   * a change.
   */
  @Override
  public synchronized void addHandler(EventAdapter<? extends Event> adapter, IEventHandler<?> handler)
  {
    assert adapter != null : "'adapter' must not be null";
    assert handler != null : "'handler' must not be null";

    final List<IEventHandler<?>> handlerList = m_adapterToHandler.get(adapter);

    assert handlerList != null : "Adapter not registered: " + adapter;
    // Duplicates are caught only by assertions, so with assertions disabled the same handler could
    // be added twice.
    assert !handlerList.contains(handler) : "'handler' already added: " + handler;

    handlerList.add(handler);

    Set<IEventHandler<?>> handlerForRegistrant = m_registrantToHandler.get(handler.getRegistrant());
    if (handlerForRegistrant == null)
    {
      // The registrant's set is created lazily on its first handler.
      handlerForRegistrant = new THashSet<IEventHandler<?>>(5);
      m_registrantToHandler.put(handler.getRegistrant(), handlerForRegistrant);
    }
    else
    {
      assert !handlerForRegistrant.contains(handler) : "'handler' already added for 'registrant' ('registrant'/'handler'): " + handler.getRegistrant() + "/" + handler;
    }

    handlerForRegistrant.add(handler);
  }

  @Override
  public synchronized void removeHandler(EventAdapter<? extends Event> adapter, IEventHandler<?> handler)
  {
    assert adapter != null : "'adapter' must not be null";
    assert handler != null : "'handler' must not be null";

    final List<IEventHandler<?>> handlerList = m_adapterToHandler.get(adapter);

    assert handlerList != null : "Adapter not registered: " + adapter;
    assert handlerList.contains(handler) : "'handler' not found: " + handler;

    // Removes the first element equal to the handler from the adapter's list.
    handlerList.remove(handler);

    final Set<IEventHandler<?>> handlerForRegistrant = getHandlerForRegistrant(handler.getRegistrant());
    boolean removed = handlerForRegistrant.remove(handler);

    assert removed : "'handler' not found for 'registrant' ('registrant'/'handler'): " + handler.getRegistrant() + "/" + handler;

    // Dropping an empty set lets isAttached return false early for a registrant with no handlers
    // left.
    if (handlerForRegistrant.isEmpty())
    {
      m_registrantToHandler.remove(handler.getRegistrant());
    }
  }

  @Override
  public void forwardEvent(EventAdapter<? extends Event> adapter, final Object emitter, Event event)
  {
    assert adapter != null : "Parameter 'adapter' of method 'forwardEvent' must not be null";
    assert emitter != null : "Parameter 'emitter' of method 'forwardEvent' must not be null";
    assert event != null : "Parameter 'event' of method 'forwardEvent' must not be null";

    // Delivery iterates a copy, so handlers added or removed later do not affect it, and a
    // forwarder that runs the delivery later still sees this snapshot. The copy is taken under the
    // monitor, as a forced event can arrive while another thread changes the list.
    final List<IEventHandler<?>> handlerListForAdapter;
    synchronized (this)
    {
      handlerListForAdapter = new ArrayList<IEventHandler<?>>(getHandlerForAdapter(adapter));
    }

    if (LOGGER.isTraceEnabled())
    {
      LOGGER.trace("Forward event for: " + adapter + " to " + handlerListForAdapter.size() + " event handler(s)");
    }

    // Adapters with no handlers are skipped, because forwardToSpecificHandler asserts a non-empty
    // collection.
    if (!handlerListForAdapter.isEmpty())
    {
      // Passes this as the sleep provider, so whether a registrant is asleep is decided when the
      // forwarder runs the delivery, not when the list was copied.
      adapter.forwardToSpecificHandler(event, emitter, handlerListForAdapter, this, m_forwarder);
    }
  }

  private synchronized QueuedRequest getNextQueuedRequest()
  {
    if (m_requests.isEmpty())
    {
      assert m_currentlyDispatchingForAdapter != null : "Dispatcher must be locked here";

      // it is important to unlock the dispatcher here, otherwise a request could be added to the queue
      // and the owner of a monitor could never execute it in this thread.
      m_currentlyDispatchingForAdapter = null;
      return null;
    }

    // Requests come off the head, in the order they were queued.
    return m_requests.removeFirst();
  }

  void dispatch(EventAdapter<? extends Event> adapter, Object emitter, Event event)
  {
    assert adapter != null : "'adapter' must not be null";
    assert emitter != null : "'emitter' must not be null";
    assert event != null : "'event' must not be null";

    if (LOGGER.isTraceEnabled())
    {
      LOGGER.trace("Dispatch request for: " + adapter);
    }

    // A forced event is forwarded at once, even during another dispatch, and it neither sets the
    // marker nor drains the queue.
    if (event.forceDispatch())
    {
      forwardEvent(adapter, emitter, event);
      return;
    }

    // Checking and setting the marker in one synchronized block means only one caller owns the
    // dispatch loop at a time.
    synchronized (this)
    {
      // A dispatch from inside a handler on the owning thread, or from another thread, is queued,
      // and this call returns before the event is delivered.
      if (m_currentlyDispatchingForAdapter != null)
      {
        // this means we have recursive dispatch request which
        // needs to be queued up
        m_requests.addLast(new EventDispatchRequest(this, adapter, emitter, event));
        if (LOGGER.isTraceEnabled())
        {
          LOGGER.trace("Dispatch request queued - already dispatching: " + m_currentlyDispatchingForAdapter);
        }
        return;
      }
      else
      {
        m_currentlyDispatchingForAdapter = adapter;
      }
    }

    // Runs outside the monitor so that other threads can still queue requests during delivery.
    forwardEvent(adapter, emitter, event);

    // Drains until empty; queued requests may queue more. For example, if a handler for A
    // dispatches B, B is queued, then performed here by calling forwardEvent directly, so the
    // marker stays set while B is delivered.
    QueuedRequest nextQueuedRequest = getNextQueuedRequest();
    while (nextQueuedRequest != null)
    {
      if (LOGGER.isTraceEnabled())
      {
        LOGGER.trace("Processing queued request ...");
      }

      nextQueuedRequest.perform();
      nextQueuedRequest = getNextQueuedRequest();
    }
  }

  /**
   * The default forwarder runs delivery immediately on the calling thread and ignores the event
   * class.
   */
  @Override
  public void runEventDispatch(Class<? extends Event> eventClass, Runnable runnable)
  {
    assert runnable != null : "Parameter 'runnable' of method 'forward' must not be null";

    runnable.run();
  }

  @Override
  public void runRegistrantRequestPerformed(Runnable runnable)
  {
    assert runnable != null : "Parameter 'runnable' of method 'runRegistrantRequestPerformed' must not be null";

    runnable.run();
  }

  /**
   * Adding a registrant that is already asleep fails the assertion; the callback goes through
   * m_forwarder so it runs wherever the forwarder runs its runnables.
   */
  @Override
  public void putToSleep(final Object registrant, final IRegistrantRequestPerformed performed, final IRegistrantRequestPerformed.RegistrantState state)
  {
    assert registrant != null : "Parameter 'registrant' of method 'putToSleep' must not be null";
    assert performed != null : "Parameter 'performed' of method 'putToSleep' must not be null";
    assert state != null : "Parameter 'state' of method 'putToSleep' must not be null";

    final boolean success = m_sleepingRegistrants.add(registrant);

    assert success : "'success' of method 'putToSleep' must be true";

    m_forwarder.runRegistrantRequestPerformed(new Runnable()
    {
      @Override
      public void run()
      {
        performed.performed(state);
      }
    });
  }

  @Override
  public void wakeUp(final Object registrant, final IRegistrantRequestPerformed performed, final IRegistrantRequestPerformed.RegistrantState state)
  {
    assert registrant != null : "Parameter 'registrant' of method 'wakeUp' must not be null";
    assert performed != null : "Parameter 'performed' of method 'wakeUp' must not be null";
    assert state != null : "Parameter 'state' of method 'wakeUp' must not be null";

    // Waking a registrant that is not asleep fails the assertion.
    final boolean success = m_sleepingRegistrants.remove(registrant);
    assert success : "'success' of method 'wakeUp' must be true";

    m_forwarder.runRegistrantRequestPerformed(new Runnable()
    {
      @Override
      public void run()
      {
        performed.performed(state);
      }
    });
  }

  @Override
  public boolean isSleeping(Object registrant)
  {
    assert registrant != null : "Parameter 'registrant' of method 'isSleeping' must not be null";

    // Checked once per handler during delivery, and false for any registrant never put to sleep.
    return m_sleepingRegistrants.contains(registrant);
  }
}
