/*
 * Collects messages in order and works out success from them unless setIsSuccess has set a fixed
 * verdict. toString prints the description followed by one line per message.
 */
package com.landavex.foundation.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the warnings and errors of an operation. An error makes it a failure, a warning does
 * not; setIsSuccess decides explicitly.
 */
public class OperationResult implements IResult
{
   /**
    * The cause's presentation name appears in each message's text form.
    */
   public interface IMessageCause extends IStandardEnumeration
   {
   }

   private enum Severity
   {
      WARNING, ERROR
   }

   private static final class Message
   {
      private final Severity m_severity;
      private final IMessageCause m_cause;
      private final String m_text;

      private Message(final Severity severity, final IMessageCause cause, final String text)
      {
         m_severity = severity;
         m_cause = cause;
         m_text = text;
      }

      @Override
      public String toString()
      {
         return m_severity + " (" + m_cause.getPresentationName() + "): " + m_text;
      }
   }

   private final String m_description;
   private final List<Message> m_messages = new ArrayList<>();
   /**
    * Stays null until setIsSuccess is called. After that it overrides the verdict drawn from the
    * messages and cannot be set back to null.
    */
   private Boolean m_isSuccess;

   public OperationResult(final String description)
   {
      m_description = description;
   }

   public String getDescription()
   {
      return m_description;
   }

   public void addWarning(final IMessageCause cause, final String format, final Object... args)
   {
      assert cause != null : "Parameter 'cause' of method 'addWarning' must not be null";
      assert format != null : "Parameter 'format' of method 'addWarning' must not be null";
      // The format is applied right away, so later changes to the args do not alter the stored
      // text.
      m_messages.add(new Message(Severity.WARNING, cause, String.format(format, args)));
   }

   public void addError(final IMessageCause cause, final Throwable throwable)
   {
      assert cause != null : "Parameter 'cause' of method 'addError' must not be null";
      assert throwable != null : "Parameter 'throwable' of method 'addError' must not be null";
      // The stored text is the whole stack trace, with all causes.
      m_messages.add(new Message(Severity.ERROR, cause, ExceptionUtility.collectAll(throwable)));
   }

   public void addMessagesFrom(final OperationResult other)
   {
      assert other != null : "Parameter 'other' of method 'addMessagesFrom' must not be null";
      // Copies only the other result's messages, not its fixed verdict. Copied errors therefore
      // make this result fail unless setIsSuccess was called on it.
      m_messages.addAll(other.m_messages);
   }

   public void setIsSuccess(final boolean isSuccess)
   {
      m_isSuccess = isSuccess;
   }

   @Override
   public boolean isSuccess()
   {
      // Example: with one warning and one error the result is false; with only warnings, or no
      // messages at all, it is true.
      if (m_isSuccess != null)
      {
         return m_isSuccess;
      }
      for (final Message next : m_messages)
      {
         if (next.m_severity == Severity.ERROR)
         {
            return false;
         }
      }
      return true;
   }

   @Override
   public boolean isFailure()
   {
      return !isSuccess();
   }

   @Override
   public String toString()
   {
      // String.valueOf turns a null description into "null" instead of throwing.
      final StringBuilder builder = new StringBuilder(String.valueOf(m_description));
      for (final Message next : m_messages)
      {
         // Each message gets its own line, e.g. "ERROR (Presentation name): text".
         builder.append(StringUtility.LINE_SEPARATOR).append(next);
      }
      return builder.toString();
   }
}
