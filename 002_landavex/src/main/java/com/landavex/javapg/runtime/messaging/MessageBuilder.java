package com.landavex.javapg.runtime.messaging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builder for messages based on resources files and a message reporter.
 * Typical usage is instantiating a new builder with the resource file
 * and logging some message with a "log" or "fail" call:
 * <pre><code>
 * MessageBuilder msg  = new MessageBuilder("com.example.Messages", reporter);
 * msg.log(MessageBuilder.INFO, pos, "SomeKey", "this", "that", "other");
 * </code></pre>
 * 
 * Messages are defined by keys that have to be configured in the resource file.
 * A message may be parameterized using {@code Object} arguments.
 * Please see {@linkplain MessageFormat} for details of the message templates.
 * 
 * Each message may be prefixed by a position instance that should point to the origin
 * of the message. The key is used to look up the message template in the resource bundle.
 *
 */
public class MessageBuilder implements MessageReporter
{
   /**
    * Both counters grow only in report(), so they count messages sent through this builder,
    * including log and fail calls, but not messages given to the reporter directly.
    */
   private int errorCount;
   private int warningCount;

   /**
    * Assigned by the public constructor right after the private one runs; report() forwards to it
    * without a null check.
    */
   private MessageReporter reporter = null;
   private ResourceBundle bundle;

   /**
    * Creates a new message builder with a reporter and a resource bundle.
    * Initializes the position format using the value provided by the resource
    * bundle when available.
    * 
    * @param bundleName
    *           A fully qualified class name for the resource bundle.
    * @param out
    *           Reporter receiving the messages.
    */
   public MessageBuilder(String bundleName, MessageReporter out)
   {
      this(bundleName);
      this.reporter = out;
   }

   /**
    * Get reporter used by this builder.
    * 
    * @return Associated reporter.
    */
   public MessageReporter getReporter()
   {
      return this.reporter;
   }

   /**
    * Creates a new message builder with a resource bundle.
    * Initializes the position format using the value provided by the resource
    * bundle when available.
    * 
    * @param bundleName
    *           A fully qualified class name for the resource bundle.
    */
   private MessageBuilder(String bundleName)
   {
      // getBundle throws MissingResourceException when no bundle of this name is found; that is
      // not caught, so construction fails.
      this.bundle = ResourceBundle.getBundle(bundleName);
      try
      {
         // The key is optional: when it is absent getString throws and the catch below keeps the
         // current format. setFormat is a static call, so its effect is not limited to this
         // builder.
         String positionFormat = this.bundle.getString("PositionFormat");
         assert positionFormat != null;
         Position.setFormat(positionFormat);
      }
      catch (MissingResourceException e)
      {
         // Ignore. Default format will be used instead.
      }
   }
   
   /**
    * Counts warnings and errors and passes the message on to the reporter.
    */
   public void report(int severity, Position pos, String msg) {
      // WARNING counts as a warning, ERROR and FATAL both count as errors; INFO and any other
      // value are passed on uncounted.
      switch(severity) {
      case WARNING:
         this.warningCount += 1;
         break;
      case ERROR:
      case FATAL:
         this.errorCount += 1;
         break;
      }
      // Counting happens before forwarding, so a reporter that throws still leaves the count
      // raised.
      this.reporter.report(severity, pos,  msg);
   }

   /**
    * Reads error count.
    * 
    * @return The number of errors reported so far.
    */
   public int getErrorCount()
   {
      return this.errorCount;
   }

   /**
    * Reads warning count.
    * 
    * @return The number of warnings reported so far.
    */
   public int getWarningCount()
   {
      return this.warningCount;
   }

   /**
    * Reset counters.
    */
   public void reset()
   {
      this.warningCount = this.errorCount = 0;
   }

   /**
    * Get a formatted message for a key.
    * The key selects the template in the resource bundle which is
    * formatted with the given arguments.
    * 
    * @param msgName The key to look up for the format.
    * @param args Parameters for formatting the message.
    * @return The final user message.
    */
   public String formatMessage(String msgName, Object[] args)
   {
      // getString throws MissingResourceException for an unknown key. Templates follow
      // MessageFormat rules: a single quote starts quoted text, so "It''s {0}" is needed to print
      // an apostrophe.
      String format = this.bundle.getString(msgName);
      // A null args array leaves placeholders such as {0} in the text as written; a null element
      // inside the array is printed as "null".
      return MessageFormat.format(format, args);
   }

   /**
    * Reports a formatted message for a key.
    * 
    * @param msgClass The class of the message reported.
    * @param pos Message is attributed to that position.
    * @param msgName The key to look up for the format.
    * @param args Parameters for formatting the message.
    */
   private void emit(int msgClass, Position pos, String msgName, Object[] args)
   {
      // Formatting runs before report(), so a missing key throws before anything is counted or
      // reported.
      this.report(msgClass, pos, this.formatMessage(msgName, args));
   }

   /**
    * Logs a formatted message for a key.
    * This method is used for warnings, errors and info messages which don't make
    * process execution stop abruptly.
    * 
    * @param msgClass The class of the message reported. Must not be {@code FATAL}.
    * @param pos Message is attributed to that position.
    * @param msgName The key to look up for the format.
    * @param args Parameters for formatting the message.
    */
   public void log(int msgClass, Position pos, String msgName, Object[] args)
   {
      // The assertion only runs with assertions enabled; otherwise a FATAL message is reported and
      // counted as an error, but no exception is thrown.
      assert msgClass != FATAL;
      this.emit(msgClass, pos, msgName, args);
   }

   /**
    * Reports a formatted message for a key.
    * This method is used for warnings, errors, info messages and fatal messages.
    * If called with {@code FATAL} the method throws an exception
    * after reporting the message.
    * 
    * @param msgClass The class of the message reported. {@code FATAL} calls
    * throw an exception.
    * @param pos Message is attributed to that position.
    * @param msgName The key to look up for the format.
    * @param args Parameters for formatting the message.
    * @throws MessageException Thrown for {@code FATAL} messages.
    */
   public void fail(int msgClass, Position pos, String msgName, Object[] args)
         throws MessageException
   {
      // Reports first and then throws, so the reporter has the text before the caller unwinds.
      // Non-FATAL severities return normally, just like log.
      this.emit(msgClass, pos, msgName, args);
      if (msgClass == FATAL)
      {
         throw new MessageException();
      }
   }
   

   /**
    * Reports a formatted message for a key without arguments.
    * 
    * @param msgClass The class of the message reported. {@code FATAL} calls
    * throw an exception.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void fail(int msgClass, Position pos, String msgCode) throws MessageException
   {
      // The null literal binds to the Object[] overload, the more specific one, so the template
      // gets no argument array rather than a one-element array holding null.
      fail(msgClass, pos, msgCode, null);
   }
   
   /**
    * Reports a formatted message for a key with one argument.
    * 
    * @param msgClass The class of the message reported. {@code FATAL} calls
    * throw an exception.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void fail(int msgClass, Position pos, String msgCode, Object a1) throws MessageException
   {
      // Even a null a1 becomes a one-element array, so {0} prints "null" instead of staying
      // literal.
      Object[] args = { a1 };
      fail(msgClass, pos, msgCode, args);
   }
   
   /**
    * Reports a formatted message for a key with two arguments.
    * 
    * @param msgClass The class of the message reported. {@code FATAL} calls
    * throw an exception.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void fail(int msgClass, Position pos, String msgCode, Object a1, Object a2) throws MessageException
   {
      Object[] args = { a1, a2 };
      fail(msgClass, pos, msgCode, args);
   }
   
   /**
    * Reports a formatted message for a key with three arguments.
    * 
    * @param msgClass The class of the message reported. {@code FATAL} calls
    * throw an exception.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void fail(int msgClass, Position pos, String msgCode, Object a1, Object a2, Object a3) throws MessageException
   {
      Object[] args = { a1, a2, a3};
      fail(msgClass, pos, msgCode, args);
   }
   
   /**
    * Logs a formatted message for a key without arguments.
    * This method is used for warnings, errors and info messages which don't make
    * process execution stop abruptly.
    * 
    * @param msgClass The class of the message reported. Must not be {@code FATAL}.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void log(int msgClass, Position pos, String msgCode) {
      // The null literal binds to the Object[] overload, so placeholders in the template stay
      // literal.
      log(msgClass, pos, msgCode, null);
   }

   /**
    * Logs a formatted message for a key with one argument.
    * This method is used for warnings, errors and info messages which don't make
    * process execution stop abruptly.
    * 
    * @param msgClass The class of the message reported. Must not be {@code FATAL}.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void log(int msgClass, Position pos, String msgCode, Object a1) {
      Object[] args = { a1 };
      log(msgClass, pos, msgCode, args);
   }

   /**
    * Logs a formatted message for a key with two arguments.
    * This method is used for warnings, errors and info messages which don't make
    * process execution stop abruptly.
    * 
    * @param msgClass The class of the message reported. Must not be {@code FATAL}.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void log(int msgClass, Position pos, String msgCode, Object a1, Object a2) {
      Object[] args = { a1, a2 };
      log(msgClass, pos, msgCode, args);
   }

   /**
    * Logs a formatted message for a key with three arguments.
    * This method is used for warnings, errors and info messages which don't make
    * process execution stop abruptly.
    * 
    * @param msgClass The class of the message reported. Must not be {@code FATAL}.
    * @param pos Message is attributed to that position.
    * @param msgCode The key to look up for the format.
    */
   public void log(int msgClass, Position pos, String msgCode, Object a1, Object a2, Object a3) {
      Object[] args = { a1, a2, a3};
      log(msgClass, pos, msgCode, args);
   }

}
