package com.landavex.foundation.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries ordered by their last use, most recently used first, holding at most a given number of entries.
 */
public class RecentlyUsedList<T>
{
   private final int m_maxNumberOfEntries;
   private final List<T> m_entries = new ArrayList<>();

   public RecentlyUsedList(final int maxNumberOfEntries)
   {
      assert maxNumberOfEntries > 0 : "Parameter 'maxNumberOfEntries' of method 'RecentlyUsedList' must be greater zero";
      m_maxNumberOfEntries = maxNumberOfEntries;
   }

   /**
    * Puts the entry in front; the least recently used entries beyond the maximum are dropped.
    */
   protected void add(final T entry)
   {
      assert entry != null : "Parameter 'entry' of method 'add' must not be null";
      m_entries.remove(entry);
      m_entries.add(0, entry);
      while (m_entries.size() > m_maxNumberOfEntries)
         m_entries.remove(m_entries.size() - 1);
   }

   public void lastRecentlyUsed(final T entry)
   {
      add(entry);
   }

   public void remove(final T entry)
   {
      m_entries.remove(entry);
   }

   public void removeAll()
   {
      m_entries.clear();
   }

   /**
    * @return a copy of the entries, most recently used first.
    */
   public List<T> getAll()
   {
      return new ArrayList<>(m_entries);
   }
}
