package com.landavex.foundation.utilities;

/**
 * An operation result that also carries the operation's outcome.
 */
public class OperationResultWithOutcome<T> extends OperationResult
{
   private T m_outcome;

   public OperationResultWithOutcome(final String description)
   {
      super(description);
   }

   public T getOutcome()
   {
      return m_outcome;
   }

   public void setOutcome(final T outcome)
   {
      m_outcome = outcome;
   }
}
