/*
 * Saves an object to an XML file with PersistentList and reads it back; a missing or malformed
 * file reads as null. PersistentRecentlyUsedList keeps a bounded, most-recent-first list, and
 * every change is visible to a new instance opened on the same file.
 */
package com.landavex.foundation.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistentListTest {

    @TempDir
    Path m_tmp;

    @Test
    void savedObjectReadsBack() {
        final PersistentList<List<String>> list = new PersistentList<>(m_tmp.resolve("list.xml").toString());
        list.save(new ArrayList<>(List.of("one", "two")));
        assertEquals(List.of("one", "two"), list.read());
    }

    @Test
    void missingOrBrokenFileReadsAsNull() throws IOException {
        assertNull(new PersistentList<Object>(m_tmp.resolve("missing.xml").toString()).read());
        final Path broken = Files.writeString(m_tmp.resolve("broken.xml"), "<java><object class=");
        // A truncated XML document yields null instead of throwing.
        assertNull(new PersistentList<Object>(broken.toString()).read());
    }

    @Test
    void recentlyUsedListKeepsTheLatestAcrossInstances() {
        final String file = m_tmp.resolve("recent.xml").toString();
        // The capacity is 3.
        final PersistentRecentlyUsedList recent = new PersistentRecentlyUsedList(file, 3);
        for (final String entry : List.of("a", "b", "c", "a", "d")) {
            recent.lastRecentlyUsed(entry);
        }
        // Trace: a, b, c give c, b, a; reusing a moves it to the front (a, c, b); d pushes b past
        // the limit, giving d, a, c.
        assertEquals(List.of("d", "a", "c"), recent.getAll());
        assertEquals(List.of("d", "a", "c"), new PersistentRecentlyUsedList(file, 3).getAll());

        recent.remove("a");
        assertEquals(List.of("d", "c"), new PersistentRecentlyUsedList(file, 3).getAll());
        recent.removeAll();
        assertTrue(new PersistentRecentlyUsedList(file, 3).getAll().isEmpty());
        // No public add(Object) exists, so entries only enter through lastRecentlyUsed and its
        // ordering and limit.
        assertThrows(NoSuchMethodException.class, () -> PersistentRecentlyUsedList.class.getMethod("add", Object.class));
    }
}
