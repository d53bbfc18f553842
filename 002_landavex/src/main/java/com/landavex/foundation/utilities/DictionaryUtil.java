/*
 * Static helpers that build, copy and compare java.util.Dictionary instances, each building a
 * fresh Hashtable. areEqual combines a size check with noChanges, which compares values by their
 * toString text. Equality here therefore means same keys and same textual values, not
 * Object.equals.
 */
package com.landavex.foundation.utilities;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Dictionary specifc helper methods.
 */
public final class DictionaryUtil {
    private DictionaryUtil() {
    }


    /**
     * Create dictionary with a single key and value.
     */
    public static Dictionary<String, Object> createDictionaryFromKeyValue(String key, Object value) {
        assert key != null : "Parameter 'key' of method 'createDictionaryFromKeyValue' must not be null";

        Dictionary<String, Object> result = new Hashtable<String, Object>();
        // Hashtable rejects null keys and values, so a null value throws NullPointerException.
        result.put(key, value);
        return result;
    }


    /**
     * Create dictionary from properties.
     */
    public static Dictionary<String, Object> createDictionaryFromProperties(Properties properties) {
        assert properties != null : "Parameter 'properties' of method 'createDictionaryFromProperties' must not be null";

        Dictionary<String, Object> result = new Hashtable<String, Object>();

        Enumeration<Object> keys = properties.keys();
        while(keys.hasMoreElements()) {
            // The cast assumes every key is a String; a non-String key throws ClassCastException.
            // properties.get returns the stored value and ignores getProperty's defaults.
            String next = (String)keys.nextElement();
            result.put(next, properties.get(next));
        }

        return result;
    }
    
    
    /**
     * Copy a dictionary.
     */
    public static Dictionary<String, Object> copyDictionary(Dictionary<String, Object> original) {
        assert original != null : "Parameter 'original' of method 'copyDictionary' must not be null";

        Dictionary<String, Object> result = new Hashtable<String, Object>();
        // Only the top level is copied; the new table holds the same value references as the
        // original.
        Enumeration<String> keys = original.keys();
        while(keys.hasMoreElements()) {
            String next = keys.nextElement();
            result.put(next, original.get(next));
        }
        
        return result;
    }


    /**
     * Compare two dictionaries for equality. Check key and values.
     */
    public static <K, V> boolean areEqual(Dictionary<K, V> d1, Dictionary<K, V> d2) {
        assert d1 != null : "Parameter 'd1' of method 'areEqual' must not be null";
        assert d2 != null : "Parameter 'd2' of method 'areEqual' must not be null";
        
        // This is reached only when assertions are disabled; null input then yields false instead
        // of an exception.
        if (d1 == null || d2 == null) {
            return false;
        }
        
        if (d1 == d2) {
            return true;
        }
        
        // Equal sizes plus every key of d1 matching in d2 means the key sets coincide, so the
        // one-directional noChanges check suffices.
        if (d1.size() != d2.size()) {
            return false;
        }
        
        if (!noChanges(d1, d2)) {
            return false;
        }

        return true;
    }
    
    
    /**
     * Compare two dictionaries for equality. Check key and values. Key and values
     * of subset must be included in superset and the value of both keys must be 
     * identical.
     */
    public static <K, V> boolean noChanges(Dictionary<K, V> subset, Dictionary<K, V> superset) {
        assert subset != null : "Parameter 'subset' of method 'areEqual' must not be null";
        assert superset != null : "Parameter 'superset' of method 'areEqual' must not be null";
        
        if (subset == null || superset == null) {
            return false;
        }
        
        if (subset == superset) {
            return true;
        }
        
        // A subset with more entries cannot be contained, so this returns before iterating.
        if (subset.size() > superset.size()) {
            return false;
        }
        
        Enumeration<K> subsetKeys = subset.keys();
        while(subsetKeys.hasMoreElements()) {
            K nextsubsetKey = subsetKeys.nextElement();
            V nextsubsetValue = subset.get(nextsubsetKey);
            V nextSupersetValue = superset.get(nextsubsetKey);
            // A key missing from superset makes get return null, so this also rejects absent keys.
            if (nextsubsetValue == null || nextSupersetValue == null) {
                return false;
            }
            
            // Values match by toString text; for example, Integer 5 and String "5" count as equal.
            if (!nextsubsetValue.toString().equals(nextSupersetValue.toString())) {
                return false;
            }
        }
        
        return true;
    }
}
