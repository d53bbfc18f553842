package com.landavex.foundation.file;

import com.landavex.foundation.utilities.RecentlyUsedList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Persistent variant of {@link RecentlyUsedList} */
public final class PersistentRecentlyUsedList extends RecentlyUsedList<String> {

    protected final PersistentList<List<String>> m_persistentList;

    /**
     * Create an instance
     * 
     * @param absPath absolute path of the storing file
     * @param maxNumberOfEntries maximal number of entries the list shall hold
     */
    @SuppressWarnings("synthetic-access")
    public PersistentRecentlyUsedList(String absPath, int maxNumberOfEntries) {
        super(maxNumberOfEntries);
        assert maxNumberOfEntries > 0 : "'maxNumberOfEntries' must be greater than zero";

        m_persistentList = new PersistentList<List<String>>(absPath);
        // A null result leaves the list empty, as on first use.
        List<String> existingEntries = m_persistentList.read();
        if (existingEntries != null) {
            Set<String> entries = new HashSet<String>();
            // Since 'entries' are in the order of when entries were added in the
            // last run, iterate from the end to preserve order of previous run.
            for (int i = existingEntries.size() - 1; i >= 0; i--) {
                String nextEntry = existingEntries.get(i);
                // Only the first occurrence seen from the end is added, so duplicate entries in
                // the stored file collapse to their latest position.
                if (entries.add(nextEntry)) {
                    add(nextEntry);
                }
            }
        }
    }

    /** @return absolute path of the storing file */
    public String getAbsolutePath() {
        return m_persistentList.getAbsolutePath();
    }

    /** Make persistent */
    @SuppressWarnings("synthetic-access")
    protected void save() {
        // Writes the complete current list, so each mutating override below leaves the file
        // matching the list in memory.
        m_persistentList.save(getAll());
    }

    /** {@inheritDoc} */
    @Override
    public void lastRecentlyUsed(String entry) {
        super.lastRecentlyUsed(entry);
        save();
    }

    /** {@inheritDoc} */
    @Override
    public void remove(String entry) {
        super.remove(entry);
        save();
    }

    /** {@inheritDoc} */
    @Override
    public void removeAll() {
        super.removeAll();
        save();
    }
}
