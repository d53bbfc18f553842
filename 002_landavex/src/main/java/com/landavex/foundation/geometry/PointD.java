/*
 * Immutable pair of double coordinates with value equality and a matching hash code.
 */
package com.landavex.foundation.geometry;

import java.util.Objects;

/**
 * A point of double numbers.
 *
 */
public final class PointD
{
   private final double m_x;
   private final double m_y;

   public PointD(final double x, final double y)
   {
      this.m_x = x;
      this.m_y = y;
   }

   public double getX()
   {
      return this.m_x;
   }

   public double getY()
   {
      return this.m_y;
   }

   @Override
   public String toString()
   {
      return new StringBuilder("PointD [x=").append(m_x).append(", y=").append(m_y).append("]").toString();
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(m_x, m_y);
   }

   @Override
   public boolean equals(final Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      if(!(obj instanceof PointD))
      {
         return false;
      }
      final PointD other = (PointD)obj;
      // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0. This matches
      // hashCode, because Objects.hash boxes the values into Doubles, whose hash codes are built
      // from the same bits.
      if(Double.doubleToLongBits(m_x) != Double.doubleToLongBits(other.m_x)
         || Double.doubleToLongBits(m_y) != Double.doubleToLongBits(other.m_y))
      {
         return false;
      }
      return true;
   }
}
