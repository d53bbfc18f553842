package com.landavex.foundation.geometry;

import java.util.Objects;

/**
 * A rectangle of integer numbers.
 *
 */
public class RectangleI
{
   private final int m_x;
   private final int m_y;
   private final int m_width;
   private final int m_height;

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
   public RectangleI(final int x, final int y, final int width, final int height)
   {
      // Width and height must not be negative. (x, y) is the lowest corner.
      assert width >= 0 : "Parameter 'width' of method 'RectangleI' must not be negative";
      assert height >= 0 : "Parameter 'height' of method 'RectangleI' must not be negative";

      this.m_x = x;
      this.m_y = y;
      this.m_width = width;
      this.m_height = height;
   }

   public int getX()
   {
      return this.m_x;
   }

   public int getY()
   {
      return this.m_y;
   }

   public int getWidth()
   {
      return this.m_width;
   }

   public int getHeight()
   {
      return this.m_height;
   }

   /**
    * @return The center of this rectangle
    */
   public PointI getCenter()
   {
      // Integer division rounds toward zero: x = 0, width = 5 gives a center x of 2.
      final int x = getX() + getWidth() / 2;
      final int y = getY() + getHeight() / 2;

      return new PointI(x, y);
   }

   /**
    * @param other
    *           - Another rectangle.
    * @return The hull of this and of another rectangle.
    */
   public RectangleI getHull(final RectangleI other)
   {
      assert other != null : "Parameter 'other' of method 'getHull' must not be null";

      final int minX = Math.min(getX(), other.getX());
      final int minY = Math.min(getY(), other.getY());
      // x + width is plain int arithmetic and wraps around near Integer.MAX_VALUE.
      final int maxX = Math.max(getX() + getWidth(), other.getX() + other.getWidth());
      final int maxY = Math.max(getY() + getHeight(), other.getY() + other.getHeight());

      // Example: (0,0,2,2) and (3,1,1,1) give the hull (0,0,4,2).
      return new RectangleI(minX, minY, maxX - minX, maxY - minY);
   }

   /**
    * @param other
    *           - Another rectangle.
    * @return The intersection of this and another rectangle.
    */
   public RectangleI intersection(final RectangleI other)
   {

      assert other != null : "Parameter 'other' of method 'intersection' must not be null";

      if(this == other)
      {
         return new RectangleI(this.m_x, this.m_y, this.m_width, this.m_height);
      }

      // The overlap spans from the larger low edge to the smaller high edge. Example: (0,0,4,4)
      // and (2,1,4,4) give (2,1,2,3).
      int left = (this.m_x > other.getX()) ? this.m_x : other.getX();
      int top = (this.m_y > other.getY()) ? this.m_y : other.getY();
      int right = (this.m_x + this.m_width < other.getX() + other.getWidth()) ? this.m_x + this.m_width : other.getX()
         + other.getWidth();
      int bottom = (this.m_y + this.m_height < other.getY() + other.getHeight()) ? this.m_y + this.m_height : other.getY()
         + other.getHeight();
      // On an axis with no overlap, both origin and size on that axis become 0. Edges that only
      // touch give size 0 as well.
      return new RectangleI((right < left) ? 0 : left, (bottom < top) ? 0 : top, (right < left) ? 0 : right - left,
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

      // The int fields are promoted to double for comparison with the RectangleD. Comparisons are
      // strict, so a shared edge alone does not count.
      return other.getX() < this.m_x + this.m_width && other.getY() < this.m_y + this.m_height
         && other.getX() + other.getWidth() > this.m_x && other.getY() + other.getHeight() > this.m_y;
   }

   /**
    * @return true, if this rectangle is empty.
    */
   public boolean isEmpty()
   {
      return this.m_width <= 0 || this.m_height <= 0;
   }

   @Override
   public String toString()
   {
      return new StringBuilder("RectangleI [x=").append(m_x).append(", y=").append(m_y).append(", width=").append(m_width)
         .append(", height=").append(m_height).append("]").toString();
   }

   @Override
   public int hashCode()
   {
      // Equal rectangles hash equally because the same four fields are hashed and compared.
      return Objects.hash(m_height, m_width, m_x, m_y);
   }

   @Override
   public boolean equals(final Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      if(!(obj instanceof RectangleI))
      {
         return false;
      }
      final RectangleI other = (RectangleI)obj;
      if(m_height != other.m_height || m_width != other.m_width || m_x != other.m_x || m_y != other.m_y)
      {
         return false;
      }
      return true;
   }
}
