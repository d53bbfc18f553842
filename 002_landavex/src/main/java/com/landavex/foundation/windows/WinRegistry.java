package com.landavex.foundation.windows;

import com.landavex.foundation.commandline.ProcessExecutor;
import com.landavex.foundation.commandline.ProcessExecutor.ProcessOperationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads string values and sub keys of the registry through the "reg query" command. A key that
 * cannot be read gives null.
 */
final class WinRegistry
{
   static final int HKEY_LOCAL_MACHINE = -2147483646;
   private static final String ROOT = "HKEY_LOCAL_MACHINE\\";
   private static final Pattern VALUE_LINE = Pattern.compile(" {4}(.*?) {4}REG_(?:EXPAND_)?SZ(?: {4}(.*))?");

   private WinRegistry()
   {
      // hidden
   }

   /**
    * Maps the value names of the key to their string data; the default value has the empty name.
    */
   static Map<String, String> readStringValues(int hkey, String key)
   {
      String[] lines = query(hkey, key);
      if (lines == null)
      {
         return null;
      }
      Map<String, String> result = new HashMap<>();
      for (String line : lines)
      {
         Matcher matcher = VALUE_LINE.matcher(line);
         if (matcher.matches())
         {
            String name = matcher.group(1);
            String data = matcher.group(2);
            result.put(name.equals("(Default)") ? "" : name, data == null ? "" : data);
         }
      }
      return result;
   }

   /**
    * Gives the names of the direct sub keys of the key.
    */
   static List<String> readStringSubKeys(int hkey, String key)
   {
      String[] lines = query(hkey, key);
      if (lines == null)
      {
         return null;
      }
      String prefix = ROOT + key + "\\";
      List<String> result = new ArrayList<>();
      for (String line : lines)
      {
         if (line.regionMatches(true, 0, prefix, 0, prefix.length()))
         {
            result.add(line.substring(prefix.length()));
         }
      }
      return result;
   }

   private static String[] query(int hkey, String key)
   {
      assert key != null : "Parameter 'key' of method 'query' must not be null";
      if (hkey != HKEY_LOCAL_MACHINE)
      {
         return null;
      }
      String fullKey = ROOT + key;
      ProcessOperationResult result = new ProcessOperationResult("Reading registry key " + fullKey);
      if (!ProcessExecutor.execute(Arrays.asList("reg", "query", fullKey), null, result,
         ProcessExecutor.ProcessMessageCause.EXIT_VALUE_NOT_ZERO))
      {
         return null;
      }
      return result.getOutput().split("\\R");
   }
}
