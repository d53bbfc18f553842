/*
 * Pair whose two values must not be null.
 */
package com.landavex.foundation.utilities;

/**
 * Two values, neither may be null.
 */
public class StrictPair<F, S> extends Pair<F, S>
{
   public StrictPair(final F first, final S second)
   {
      super(first, second);
      // Checked only when assertions are enabled, and only after super has already stored the
      // values.
      assert first != null : "Parameter 'first' of method 'StrictPair' must not be null";
      assert second != null : "Parameter 'second' of method 'StrictPair' must not be null";
   }
}
