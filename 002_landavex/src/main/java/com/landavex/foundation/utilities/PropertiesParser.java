/*
 * Turns text of newline-separated key=value lines into a map that keeps the order of first
 * appearance, skipping blank lines and lines with more than one '='.
 */
package com.landavex.foundation.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PropertiesParser {

  public static Map<String, String> parse(final String content) {

    assert content != null : "Parameter 'content' of method 'parse' must not be null";

    final Map<String, String> properties = new LinkedHashMap<>();

    final String[] splittedProperties = content.split("\n");
    for (final String currentProperty : splittedProperties) {
      if (currentProperty.trim().isEmpty()) {
        // Ignore empty lines
        continue;
      }

      // Trailing empty strings are dropped, so "key=" gives length 1 and an empty value, while
      // "a=b=c" gives length 3 and is skipped.
      final String[] keyValuePair = currentProperty.split("=");
      final String key = keyValuePair[0].trim();
      String value = null;
      if (keyValuePair.length == 2) {
        value = keyValuePair[1];
      } else if (keyValuePair.length == 1) {
        value = "";
      } else {
        // Line contains more than one '=', skip it
        continue;
      }

      assert value != null : "Failed to process line: '" + currentProperty + "' as property";

      value = value.trim();

      // A repeated key overwrites the earlier value but keeps its first position.
      properties.put(key, value);
    }

    return properties;
  }
}
