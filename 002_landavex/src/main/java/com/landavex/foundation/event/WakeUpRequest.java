/*
 * Queued request that, when performed, asks the dispatcher to wake the registrant, passing the
 * callback and the AWAKE state.
 */
package com.landavex.foundation.event;

final class WakeUpRequest extends QueuedRegistrantRequest
{
  WakeUpRequest(IDispatcher dispatcher, Object registrant, IRegistrantRequestPerformed performed)
  {
    super(dispatcher, registrant, performed);
  }

  @Override
  void perform()
  {
    getDispatcher().wakeUp(getRegistrant(), getPerformed(), IRegistrantRequestPerformed.RegistrantState.AWAKE);
  }
}
