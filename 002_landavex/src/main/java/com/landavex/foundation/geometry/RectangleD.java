package com.landavex.foundation.geometry;

import java.util.Objects;

/**
 * A rectangle of double numbers.
 *
 */
public final class RectangleD
{
   private final double m_x;
   private final double m_y;
   private final double m_width;
   private final double m_height;

   /**
    * @param x
    *           - Lowest x number.
    * @param y
    *           - Lowest y number.
    * @param width
    *           - Width.
    * @param height
    *           - Height.
    */
   public RectangleD(final double x, final double y, final double width, final double height)
   {
      // Width and height must not be negative. (x, y) is the lowest corner.
      assert width >= 0 : "Parameter 'width' of method 'RectangleD' must not be negative";
      assert height >= 0 : "Parameter 'height' of method 'RectangleD' must not be negative";

      this.m_x = x;
      this.m_y = y;
      this.m_width = width;
      this.m_height = height;
   }

   /**
    * @param width
    *           - Width.
    * @param height
    *           - Height.
    */
   public RectangleD(final double width, final double height)
   {
      this(0, 0, width, height);
   }

   public double getX()
   {
      return this.m_x;
   }

   public double getY()
   {
      return this.m_y;
   }

   public double getWidth()
   {
      return this.m_width;
   }

   public double getHeight()
   {
      return this.m_height;
   }

   /**
    * @return The center of this rectangle
    */
   public PointD getCenter()
   {
      // Example: x = 2, width = 4 gives a center x of 4.
      final double x = getX() + getWidth() / 2;
      final double y = getY() + getHeight() / 2;

      return new PointD(x, y);
   }

   /**
    * @param other
    *           - Another rectangle.
    * @return The hull of this and of another rectangle.
    */
   public RectangleD getHull(final RectangleD other)
   {
      assert other != null : "Parameter 'other' of method 'getHull' must not be null";

      final double minX = Math.min(getX(), other.getX());
      final double minY = Math.min(getY(), other.getY());
      // Example: (0,0,2,2) and (3,1,1,1) give minX 0 and maxX 4, so the hull is (0,0,4,2).
      final double maxX = Math.max(getX() + getWidth(), other.getX() + other.getWidth());
      final double maxY = Math.max(getY() + getHeight(), other.getY() + other.getHeight());

      return new RectangleD(minX, minY, maxX - minX, maxY - minY);
   }

   /**
    * @param other
    *           - Another rectangle.
    * @return The intersection of this and another rectangle.
    */
   public RectangleD intersection(final RectangleD other)
   {

      assert other != null : "Parameter 'other' of method 'intersection' must not be null";

      // The same instance yields a new equal rectangle rather than itself.
      if(this == other)
      {
         return new RectangleD(this.m_x, this.m_y, this.m_width, this.m_height);
      }

      // The overlap spans from the larger low edge to the smaller high edge. Example: (0,0,4,4)
      // and (2,1,4,4) give left 2, top 1, right 4, bottom 4, so the result is (2,1,2,3).
      double left = (this.m_x > other.getX()) ? this.m_x : other.getX();
      double top = (this.m_y > other.getY()) ? this.m_y : other.getY();
      double right = (this.m_x + this.m_width < other.getX() + other.getWidth()) ? this.m_x + this.m_width : other.getX()
         + other.getWidth();
      double bottom = (this.m_y + this.m_height < other.getY() + other.getHeight()) ? this.m_y + this.m_height : other.getY()
         + other.getHeight();
      // On an axis with no overlap, both origin and size on that axis become 0. Edges that only
      // touch give size 0 as well.
      return new RectangleD((right < left) ? 0 : left, (bottom < top) ? 0 : top, (right < left) ? 0 : right - left,
                           (bottom < top) ? 0 : bottom - top);
   }

   /**
    * @param other
    *           - Another rectangle.
    * @return true, if this rectangle has a non empty intersection with another rectangle (lowest numbers are included).
    */
   public boolean intersects(final RectangleD other)
   {
      assert other != null : "Parameter 'other' of method 'intersects' must not be null";

      // Comparisons are strict, so rectangles that only share an edge do not intersect.
      return other.getX() < this.m_x + this.m_width && other.getY() < this.m_y + this.m_height
         && other.getX() + other.getWidth() > this.m_x && other.getY() + other.getHeight() > this.m_y;
   }

   /**
    * @return true, if this rectangle is empty.
    */
   public boolean isEmpty()
   {
      return this.m_width <= 0.0 || this.m_height <= 0.0;
   }

   @Override
   public String toString()
   {
      return new StringBuilder("RectangleD [x=").append(m_x).append(", y=").append(m_y).append(", width=").append(m_width)
         .append(", height=").append(m_height).append("]").toString();
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(m_height, m_width, m_x, m_y);
   }

   @Override
   public boolean equals(final Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      if(!(obj instanceof RectangleD))
      {
         return false;
      }
      final RectangleD other = (RectangleD)obj;
      // Bitwise comparison treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
      // Objects.hash, which hashes doubles the same way.
      if(Double.doubleToLongBits(m_height) != Double.doubleToLongBits(other.m_height)
         || Double.doubleToLongBits(m_width) != Double.doubleToLongBits(other.m_width)
         || Double.doubleToLongBits(m_x) != Double.doubleToLongBits(other.m_x)
         || Double.doubleToLongBits(m_y) != Double.doubleToLongBits(other.m_y))
      {
         return false;
      }
      return true;
   }
}
