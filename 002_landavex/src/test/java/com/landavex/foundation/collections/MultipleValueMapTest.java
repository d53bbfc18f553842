/*
 * Tests a map that keeps an ordered list of values per key. put returns true only when the key
 * already held values, and putIfNotPresent returns true only when it actually added the value.
 * Keys iterate in first-insertion order, and values() flattens the lists in that key order. remove
 * drops one occurrence, and a key disappears once its last value is gone.
 */
package com.landavex.foundation.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MultipleValueMapTest {

    @Test
    void keysCollectTheirValuesInOrder() {
        final MultipleValueMap<String, Integer> map = new MultipleValueMap<>();
        assertFalse(map.put("a", 1));
        assertTrue(map.put("a", 2));
        // Duplicates are kept, so "a" now holds 2 twice, and put still returns true because the
        // key exists.
        assertTrue(map.put("a", 2));
        assertFalse(map.put("b", 3));
        assertFalse(map.putIfNotPresent("a", 2));
        assertTrue(map.putIfNotPresent("a", 4));
        assertTrue(map.putIfNotPresent("c", 5));

        assertEquals(List.of(1, 2, 2, 4), new ArrayList<>(map.get("a")));
        // An unknown key yields an empty collection rather than null, so callers can iterate
        // without a check.
        assertTrue(map.get("x").isEmpty());
        // size counts keys (a, b, c), not the six stored values.
        assertEquals(3, map.size());
        assertEquals(List.of(1, 2, 2, 4, 3, 5), map.values());

        final StringBuilder entries = new StringBuilder();
        for (final String key : map.keySet()) {
            for (final Integer value : map.get(key)) {
                entries.append(key).append(value);
            }
        }
        assertEquals("a1a2a2a4b3c5", entries.toString());
    }

    @Test
    void removeDropsOneValueAndEmptyKeys() {
        final MultipleValueMap<String, Integer> map = new MultipleValueMap<>();
        map.put("a", 1);
        map.put("a", 2);
        map.put("a", 3);
        map.put("b", 4);
        // Removing a value the key does not hold, or removing from an absent key, changes nothing
        // and returns false.
        assertFalse(map.remove("a", 9));
        assertFalse(map.remove("x", 1));
        assertTrue(map.remove("a", 3));
        assertTrue(map.remove("a", 1));
        // After 3 and 1 are removed only 2 is left, and the new value is appended after it.
        map.put("a", 5);
        assertEquals(List.of(2, 5), new ArrayList<>(map.get("a")));

        assertTrue(map.remove("b", 4));
        // Removing b's only value drops the key itself, so one key remains.
        assertEquals(1, map.size());
        assertEquals(List.of(2, 5), map.values());
        assertTrue(map.remove("a", 2));
        assertTrue(map.remove("a", 5));
        assertTrue(map.isEmpty());
    }
}
