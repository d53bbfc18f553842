/*
 * Immutable pair of integer coordinates; equals is not overridden, so two points with the same
 * values are not equal.
 */
package com.landavex.foundation.geometry;

/**
 * A point of integer numbers.
 *
 */
public final class PointI
{
   private final int m_x;
   private final int m_y;

   public PointI(final int x, final int y)
   {
      this.m_x = x;
      this.m_y = y;
   }

   public int getX()
   {
      return this.m_x;
   }

   public int getY()
   {
      return this.m_y;
   }
}
