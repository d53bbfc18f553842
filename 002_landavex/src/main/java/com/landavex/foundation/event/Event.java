package com.landavex.foundation.event;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Super class of events. Used by {@link com.landavex.foundation.event.EventManager}
 */
public abstract class Event
{
  /**
   * Created lazily; stays null for events without debug info.
   */
  private Set<String> m_debugInfo;

  /**
   * Event should not be queued but synchronously dispatched.
   */
  public boolean forceDispatch()
  {
    return false;
  }

  /**
   * Add debug info for event (used only in debug mode)
   */
  public final void addDebugInfo(String debugInfo)
  {
    assert debugInfo != null && debugInfo.length() > 0 : "Parameter 'debugInfo' of method 'addDebugInfo' must not be empty";

    if (m_debugInfo == null)
    {
      // Keeps insertion order for toString and drops duplicate entries.
      m_debugInfo = new LinkedHashSet<String>();
    }

    m_debugInfo.add(debugInfo);
  }

  /**
   * Add debug info for event (used only in debug mode)
   */
  public final void addDebugInfo(Set<String> debugInfo)
  {
    assert debugInfo != null && !debugInfo.isEmpty() : "Parameter 'debugInfo' of method 'addDebugInfo' must not be empty";

    if (m_debugInfo == null)
    {
      m_debugInfo = new LinkedHashSet<String>();
    }

    m_debugInfo.addAll(debugInfo);
  }

  @Override
  public String toString()
  {
    final StringBuilder builder = new StringBuilder("Event class: ");
    builder.append(this.getClass().getName());

    if (forceDispatch())
    {
      builder.append(" [force dispatch]");
    }

    if (m_debugInfo != null && !m_debugInfo.isEmpty())
    {
      builder.append(" - debug info:");

      for (String next : m_debugInfo)
      {
        builder.append("\n").append(next);
      }
    }
    else
    {
      builder.append(" - no debug info available.");
    }

    return builder.toString();
  }
}
