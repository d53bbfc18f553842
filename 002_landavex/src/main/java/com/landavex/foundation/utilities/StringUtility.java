package com.landavex.foundation.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers for strings and constant names.
 */
public final class StringUtility
{
   public static final String LINE_SEPARATOR = System.lineSeparator();
   public static final String DEFAULT_LINE_SEPARATOR = "\n";

   private StringUtility()
   {
   }

   /**
    * Converts a constant name such as "WINDOWS_64" to its standard name "windows_64".
    */
   public static String convertConstantNameToStandardName(final String constantName)
   {
      assert constantName != null : "Parameter 'constantName' of method 'convertConstantNameToStandardName' must not be null";
      return constantName.toLowerCase();
   }

   /**
    * Inverse of convertConstantNameToStandardName, e.g. "windows_64" gives "WINDOWS_64".
    */
   public static String convertStandardNameToConstantName(final String standardName)
   {
      assert standardName != null : "Parameter 'standardName' of method 'convertStandardNameToConstantName' must not be null";
      return standardName.toUpperCase();
   }

   /**
    * Converts a constant name such as "EXIT_VALUE_NOT_ZERO" to "Exit value not zero".
    */
   public static String convertConstantNameToPresentationName(final String constantName)
   {
      assert constantName != null : "Parameter 'constantName' of method 'convertConstantNameToPresentationName' must not be null";
      final String words = constantName.replace('_', ' ').toLowerCase();
      return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
   }

   /**
    * Replaces "\r\n" and "\r" by "\n"; null gives "".
    */
   public static String harmonizeNewLineBreaks(final String text)
   {
      return text == null ? "" : toUnixSpecificText(text);
   }

   public static String toUnixSpecificText(final String text)
   {
      assert text != null : "Parameter 'text' of method 'toUnixSpecificText' must not be null";
      return text.replace("\r\n", DEFAULT_LINE_SEPARATOR).replace('\r', '\n');
   }

   /**
    * Each line of the text becomes one entry; line breaks may be "\n", "\r\n" or "\r".
    */
   public static List<String> multiLineStringToList(final String text)
   {
      assert text != null : "Parameter 'text' of method 'multiLineStringToList' must not be null";
      return new ArrayList<>(text.lines().toList());
   }

   /**
    * Splits at each occurrence of the literal separator and trims every part.
    */
   public static List<String> splitAndTrim(final String text, final String separator)
   {
      assert text != null : "Parameter 'text' of method 'splitAndTrim' must not be null";
      assert separator != null && separator.length() > 0 : "Parameter 'separator' of method 'splitAndTrim' must not be empty";
      final List<String> result = new ArrayList<>();
      for (final String next : text.split(Pattern.quote(separator), -1))
      {
         result.add(next.trim());
      }
      return result;
   }
}
