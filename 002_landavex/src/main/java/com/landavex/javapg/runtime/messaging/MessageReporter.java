package com.landavex.javapg.runtime.messaging;

/**
 * Interface for objects reporting textual messages. Each message has a severity
 * and optionally a message position to point at the source of the reported
 * message.
 * 
 *
 */
public interface MessageReporter
{
   /**
    * Identifier for an informational message.
    */
   public final int INFO = 0;

   /**
    * Identifier for a warning.
    */
   public final int WARNING = 1;

   /**
    * Identifier for an ordinary error where processing may continue.
    */
   public final int ERROR = 2;

   /**
    * Identifier for a fatal error where processing must stop immediately.
    */
   public final int FATAL = 3;
   
   /**
    * Reports a text message plus an optional position as a prefix.
    * 
    * @param severity
    *           Severity of the message.
    * @param pos
    *           Optional position or null.
    * @param msg
    *           Final user message as a string.
    * 
    * @see MessageReporter#INFO
    * @see MessageReporter#WARNING
    * @see MessageReporter#ERROR
    * @see MessageReporter#FATAL
    */
   public void report(int severity, Position pos, String msg);
}
