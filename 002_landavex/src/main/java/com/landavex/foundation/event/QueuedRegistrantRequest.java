/*
 * Base for queued dispatcher requests about one registrant; it keeps the registrant and the
 * callback that subclasses hand to the dispatcher in perform, and asserts both are non-null.
 */
package com.landavex.foundation.event;

abstract class QueuedRegistrantRequest extends QueuedRequest
{
  private final Object m_registrant;
  /**
   * WakeUpRequest passes this callback on, together with the state it reports.
   */
  private final IRegistrantRequestPerformed m_performed;

  QueuedRegistrantRequest(IDispatcher dispatcher, Object registrant, IRegistrantRequestPerformed performed)
  {
    super(dispatcher);

    assert registrant != null : "'registrant' must not be null";
    assert performed != null : "'performed' must not be null";

    m_registrant = registrant;
    m_performed = performed;
  }

  final Object getRegistrant()
  {
    return m_registrant;
  }

  final IRegistrantRequestPerformed getPerformed()
  {
    return m_performed;
  }
}
