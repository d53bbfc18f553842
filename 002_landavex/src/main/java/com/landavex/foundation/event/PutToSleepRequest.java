/*
 * Deferred request to put a registrant to sleep, which reports the ASLEEP state to its callback
 * once performed.
 */
package com.landavex.foundation.event;

final class PutToSleepRequest extends QueuedRegistrantRequest
{
  PutToSleepRequest(IDispatcher dispatcher, Object registrant, IRegistrantRequestPerformed performed)
  {
    super(dispatcher, registrant, performed);
  }

  @Override
  void perform()
  {
    getDispatcher().putToSleep(getRegistrant(), getPerformed(), IRegistrantRequestPerformed.RegistrantState.ASLEEP);
  }

}
