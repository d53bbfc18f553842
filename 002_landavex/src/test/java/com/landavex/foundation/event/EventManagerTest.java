/*
 * Exercises the EventManager singleton. Handlers attach per event class and registrant, and
 * dispatch reaches the handlers of the exact event class but not the emitter's own handler.
 * Sleeping registrants are skipped, and attach, dispatch, sleep and detach requests made inside a
 * handler take effect only after the current delivery ends. Because every test shares the same
 * manager, each one detaches what it attached so no handler leaks into later tests. Two further
 * tests cover forced events dispatched while another thread keeps attaching and detaching, and an
 * IEventForwarder that receives deliveries and registrant requests as runnables to run later.
 */
package com.landavex.foundation.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class EventManagerTest {
    /**
     * Each test uses its own event classes so that a handler left over from one test cannot fire
     * in another; Ping is not final so that SubPing can extend it.
     */
    static class Ping extends Event {
    }

    static final class SubPing extends Ping {
    }

    static final class Pong extends Event {
    }

    static final class Unused extends Event {
    }

    static final class Sleepy extends Event {
    }

    static final class Forwarded extends Event {
    }

    /**
     * Forced answers true from forceDispatch, the case the threaded test relies on.
     */
    static final class Forced extends Event {
        @Override
        public boolean forceDispatch() {
            return true;
        }
    }

    /**
     * getInstance returns the shared manager, while m_log is fresh for each test instance.
     */
    private final EventManager m_manager = EventManager.getInstance();
    private final List<String> m_log = new ArrayList<>();

    /**
     * The built handler logs "name:EventClassSimpleName" before running the extra action, so m_log
     * records delivery order.
     */
    private <T extends Event> EventHandler<T> handler(Class<T> eventClass, Object registrant, String name, Consumer<T> action) {
        return new EventHandler<T>(eventClass, registrant) {
            @Override
            public void handleEvent(T event) {
                m_log.add(name + ":" + event.getClass().getSimpleName());
                action.accept(event);
            }
        };
    }

    private <T extends Event> EventHandler<T> handler(Class<T> eventClass, Object registrant, String name) {
        return handler(eventClass, registrant, name, e -> { });
    }

    @Test
    void attachDispatchDetach() {
        final Object a = new Object(), b = new Object(), sub = new Object();
        assertFalse(m_manager.isEventHandled(Ping.class));
        assertTrue(m_manager.attach(handler(Ping.class, a, "a")));
        // A second attach for the same class and registrant returns false and keeps the first
        // handler, as the later "a:Ping" entry shows.
        assertFalse(m_manager.attach(handler(Ping.class, a, "a2")));
        assertTrue(m_manager.attach(handler(Ping.class, b, "b")));
        assertTrue(m_manager.attach(handler(SubPing.class, sub, "sub")));
        assertTrue(m_manager.isAttached(Ping.class, a));
        // Attachment is tracked per exact class, so a registrant on Ping is not attached to
        // SubPing.
        assertFalse(m_manager.isAttached(SubPing.class, a));
        assertFalse(m_manager.isAttached(Unused.class, a));
        assertTrue(m_manager.isEventHandled(Ping.class));
        assertFalse(m_manager.isEventHandled(Unused.class));

        // The emitter a gets nothing back, b receives the Ping, and the SubPing reaches only the
        // SubPing handler, not the Ping handler of b.
        m_manager.dispatch(a, new Ping());
        m_manager.dispatch(a, new SubPing());
        assertEquals(List.of("b:Ping", "sub:SubPing"), m_log);

        assertTrue(m_manager.detach(Ping.class, b));
        // Detaching something that is no longer attached returns false.
        assertFalse(m_manager.detach(Ping.class, b));
        assertFalse(m_manager.isAttached(Ping.class, b));
        m_log.clear();
        m_manager.dispatch(sub, new Ping());
        assertEquals(List.of("a:Ping"), m_log);

        assertTrue(m_manager.detach(Ping.class, a));
        assertTrue(m_manager.detach(SubPing.class, sub));
        // With every Ping handler detached, the class counts as unhandled again.
        assertFalse(m_manager.isEventHandled(Ping.class));
    }

    @Test
    void sleepingRegistrantsGetNoEvents() {
        final Object r = new Object(), emitter = new Object();
        m_manager.attach(handler(Sleepy.class, r, "r"));
        // The callback receives the new state; the dispatch made while r is asleep logs nothing,
        // and after waking the next dispatch reaches r.
        m_manager.putToSleep(r, state -> m_log.add(state.name()));
        m_manager.dispatch(emitter, new Sleepy());
        m_manager.wakeUp(r, state -> m_log.add(state.name()));
        m_manager.dispatch(emitter, new Sleepy());
        assertEquals(List.of("ASLEEP", "AWAKE", "r:Sleepy"), m_log);
        m_manager.detach(Sleepy.class, r);
    }

    @Test
    void requestsFromInsideAHandlerRunAfterTheDelivery() {
        final Object a = new Object(), b = new Object(), c = new Object();
        m_manager.attach(handler(Pong.class, a, "a", e -> {
            // queued: c is not attached yet, and b still gets the current event
            assertTrue(m_manager.attach(handler(Pong.class, c, "c")));
            // attach reports true even though the request is only queued, so isAttached is still
            // false inside the delivery.
            assertFalse(m_manager.isAttached(Pong.class, c));
            m_manager.dispatch(a, new Pong());
            m_manager.putToSleep(b, state -> m_log.add(state.name()));
            m_manager.detach(Pong.class, a);
        }));
        m_manager.attach(handler(Pong.class, b, "b"));
        // c emits while it is not yet attached; only a and b are attached to Pong.
        m_manager.dispatch(c, new Pong());
        // Trace: a handles the event and queues its four requests, b still receives the current
        // event, then c is attached. The queued dispatch from a reaches b and c but not a, its
        // emitter. Then b is put to sleep and a is detached.
        assertEquals(List.of("a:Pong", "b:Pong", "b:Pong", "c:Pong", "ASLEEP"), m_log);
        assertFalse(m_manager.isAttached(Pong.class, a));
        // b is woken before it is detached so that no sleeping state lingers on the shared
        // manager.
        m_manager.wakeUp(b, state -> { });
        m_manager.detach(Pong.class, b);
        m_manager.detach(Pong.class, c);
    }

    @Test
    void forcedEventsWhileAnotherThreadAttaches() throws InterruptedException {
        final Object a = new Object(), b = new Object();
        final AtomicInteger received = new AtomicInteger();
        // Each dispatch below comes from a fresh emitter, so a is never the emitter and should
        // receive every event.
        m_manager.attach(new EventHandler<Forced>(Forced.class, a) {
            @Override
            public void handleEvent(Forced event) {
                received.incrementAndGet();
            }
        });
        final Thread other = new Thread(() -> {
            // 300,000 attach and detach rounds on the same event class keep the handler list
            // changing for the whole time the main thread dispatches.
            for (int i = 0; i < 300_000; i++) {
                m_manager.attach(new EventHandler<Forced>(Forced.class, b) {
                    @Override
                    public void handleEvent(Forced event) {
                    }
                });
                m_manager.detach(Forced.class, b);
            }
        });
        other.start();
        int sent = 0;
        try {
            while (other.isAlive()) {
                m_manager.dispatch(new Object(), new Forced());
                sent++;
            }
        } finally {
            // Joining and detaching in finally keeps a failed loop from leaving a live thread or
            // handler on the shared manager.
            other.join();
            m_manager.detach(Forced.class, a);
        }
        // Every forced dispatch must reach a exactly once, with none lost or doubled while the
        // other registrant churns.
        assertEquals(sent, received.get());
    }

    @Test
    void forwarderRunsTheDeliveries() {
        final List<Runnable> pending = new ArrayList<>();
        final List<Class<?>> classes = new ArrayList<>();
        final Object r = new Object();
        m_manager.attach(handler(Forwarded.class, r, "r"));
        // The forwarder records each event class and stores each runnable instead of running it,
        // so the test decides when queued work executes.
        m_manager.setEventForwarder(new IEventForwarder() {
            @Override
            public void runEventDispatch(Class<? extends Event> eventClass, Runnable runnable) {
                classes.add(eventClass);
                pending.add(runnable);
            }

            @Override
            public void runRegistrantRequestPerformed(Runnable runnable) {
                pending.add(runnable);
            }
        });
        try {
            m_manager.dispatch(new Object(), new Forwarded());
            m_manager.putToSleep(r, state -> m_log.add(state.name()));
            // Neither the delivery nor the sleep callback has run yet; both sit in pending.
            assertTrue(m_log.isEmpty());
            pending.forEach(Runnable::run);
            // the delivery runs after the sleep took effect, so the handler is skipped
            assertEquals(List.of("ASLEEP"), m_log);
            // Only the dispatch went through runEventDispatch, once, with the Forwarded class.
            assertEquals(List.of(Forwarded.class), classes);
        } finally {
            // Resetting the forwarder to null in finally makes the shared manager deliver directly
            // again, which the steps after this block rely on.
            m_manager.setEventForwarder(null);
        }
        m_manager.wakeUp(r, state -> m_log.add(state.name()));
        m_manager.dispatch(new Object(), new Forwarded());
        // With no forwarder set, wakeUp and dispatch take effect at once.
        assertEquals(List.of("ASLEEP", "AWAKE", "r:Forwarded"), m_log);
        m_manager.detach(Forwarded.class, r);
    }
}
