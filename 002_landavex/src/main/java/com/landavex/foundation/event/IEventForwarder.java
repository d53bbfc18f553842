package com.landavex.foundation.event;

public interface IEventForwarder
{

  /**
   * Forward an event. The runnable should be used for event forwarding and must be run either immediately or
   * asynchronously at a later point in time on the correct thread.
   */
  void runEventDispatch(Class<? extends Event> eventClass, Runnable runnable);

  /**
   * Forward putToSleep or wake up to the correct thread.
   */
  void runRegistrantRequestPerformed(Runnable runnable);
}
