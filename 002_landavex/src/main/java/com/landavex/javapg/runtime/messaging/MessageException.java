package com.landavex.javapg.runtime.messaging;

/**
 * Exception thrown by a "fail" call on a message builder.
 *
 */
public class MessageException extends Exception
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Creates a message exception.
    * 
    * @param msg Final user message as a string.
    */
   public MessageException(String msg) {
      // MessageBuilder.fail throws the no-argument form instead, so those exceptions carry a null
      // message; the text has already gone to the reporter.
      super(msg);
   }
   
   /**
    * Creates a message exception.
    *
    */
   public MessageException() {}
}
