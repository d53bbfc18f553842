/*
 * Immutable holder of two values of possibly different types; equals is not overridden, so
 * equality is identity.
 */
package com.landavex.foundation.utilities;

/**
 * Two values, each may be null.
 */
public class Pair<F, S>
{
   private final F m_first;
   private final S m_second;

   public Pair(final F first, final S second)
   {
      m_first = first;
      m_second = second;
   }

   public F getFirst()
   {
      return m_first;
   }

   public S getSecond()
   {
      return m_second;
   }
}
