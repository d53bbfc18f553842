package com.landavex.foundation.event;

/**
 * This class handles the correct type 'T' of events.<p>
 * The method 'getRegistrant' is necessary in order to check duplicate registrations, and to get the 'owner' for an
 * event handler.
 */
public interface IEventHandler<T>
{
  /**
   * @return the object to which this event handler belongs. Is used to check for registration duplicates
   * and it will not receive the events sent by itself.
   */
  Object getRegistrant();

  /**
   * Handle the event of specified class.
   */
  void handleEvent(T event);
}
