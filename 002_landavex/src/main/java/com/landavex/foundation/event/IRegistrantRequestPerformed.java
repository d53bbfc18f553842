package com.landavex.foundation.event;

/**
 * Callback after a {@link EventManager#putToSleep(Object, IRegistrantRequestPerformed)} or
 * a {@link EventManager#wakeUp(Object, IRegistrantRequestPerformed)} has been performed.
 */
public interface IRegistrantRequestPerformed
{
  public enum RegistrantState
  {
    /**
     * State reported to the callback after the change has been applied.
     */
    ASLEEP, AWAKE
  }

  void performed(RegistrantState state);
}
