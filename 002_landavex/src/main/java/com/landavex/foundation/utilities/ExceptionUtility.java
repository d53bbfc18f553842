package com.landavex.foundation.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static helpers for exceptions and stack traces.
 */
public final class ExceptionUtility
{
   private ExceptionUtility()
   {
   }

   /**
    * Returns the message, the stack trace and all causes of the throwable as text.
    */
   public static String collectAll(final Throwable throwable)
   {
      assert throwable != null : "Parameter 'throwable' of method 'collectAll' must not be null";
      final StringWriter writer = new StringWriter();
      throwable.printStackTrace(new PrintWriter(writer, true));
      return writer.toString();
   }

   /**
    * Tells whether a frame of the current thread's stack belongs to a class whose name starts with the prefix.
    */
   public static boolean stacktraceContainsPackagePrefix(final String packagePrefix)
   {
      assert packagePrefix != null && packagePrefix.length() > 0 : "Parameter 'packagePrefix' of method 'stacktraceContainsPackagePrefix' must not be empty";
      for (final StackTraceElement next : Thread.currentThread().getStackTrace())
      {
         if (next.getClassName().startsWith(packagePrefix))
         {
            return true;
         }
      }
      return false;
   }
}
