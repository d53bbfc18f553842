package com.landavex.foundation.geometry;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A line consisting of a start point and an end point.
 *
 */
public final class LineD
{
   private static final Logger LOGGER = LoggerFactory.getLogger(LineD.class);
   private final PointD m_start;
   private final PointD m_end;

   public LineD(final PointD start, final PointD end)
   {
      assert start != null : "Parameter 'start' of method 'LineD' must not be null";
      assert end != null : "Parameter 'end' of method 'LineD' must not be null";
      // Start and end must differ: a zero-length line has a1 = b1 = 0, so every determinant with
      // it is 0 and intersection() would always report parallel.
      assert !Objects.equals(start, end) : "Parameters 'start' and 'end' of method 'LineD'  must not be equal";

      this.m_start = start;
      this.m_end = end;
   }

   /**
    * @param startX - voluntary
    * @param startY - voluntary
    * @param endX - voluntary
    * @param endY - voluntary
    */
   public LineD(final double startX, final double startY, final double endX, final double endY)
   {
      this(new PointD(startX, startY), new PointD(endX, endY));
   }

   /**
    * @return Returns the start.
    */
   public PointD getStart()
   {
      return this.m_start;
   }

   /**
    * @return Returns the end.
    */
   public PointD getEnd()
   {
      return this.m_end;
   }

   /**
    * @param other other line to intersect
    * @return the intersection point of both (infinitely extended) lines or null, if both lines are parallel
    */
   public PointD intersection(final LineD other)
   {
      // Each line is put in the form a*x + b*y = c. For (0,0)-(2,2) this gives a1 = 2, b1 = -2, c1
      // = 0.
      final double a1 = getEnd().getY() - getStart().getY();
      final double b1 = getStart().getX() - getEnd().getX();
      final double c1 = a1 * getStart().getX() + b1 * getStart().getY();

      final double a2 = other.getEnd().getY() - other.getStart().getY();
      final double b2 = other.getStart().getX() - other.getEnd().getX();
      final double c2 = a2 * other.getStart().getX() + b2 * other.getStart().getY();

      // This solves the two line equations by Cramer's rule. With (0,2)-(2,0) as other: a2 = -2,
      // b2 = -2, c2 = -4, the determinant is -8 and the result is (1,1).
      final double determinante = a1 * b2 - a2 * b1;

      LOGGER.debug("Determinante is {}", determinante);

      // LINES ARE PARALLEL

      if(determinante == 0)
      {
         // The comparison is exact, so only an exactly zero determinant counts as parallel.
         // Coincident lines also have determinant 0 and return null.
         return null;
      }

      return new PointD((b2 * c1 - b1 * c2) / determinante, (a1 * c2 - a2 * c1) / determinante);
   }

   /**
    * @param intersection - a intersection point detected using {@link LineD#intersection(com.landavex.foundation.geometry.LineD) }
    * @return - true, if the intersection point is really inside the line segment: start{x,y} <= intersection{x,y} <= end{x,y}
    */
   public boolean containsIntersection(final PointD intersection)
   {
      // A null from intersection() counts as "not contained", so its result can be passed in
      // directly.
      if(intersection == null)
      {
         return false;
      }

      // Both orderings are accepted, so the direction of the line does not matter. Bounds are
      // inclusive, so an endpoint counts as contained. This is only a bounding-box test: the point
      // is assumed to lie on the extended line already.
      final boolean xFits = intersection.getX() >= m_start.getX() && intersection.getX() <= m_end.getX()
         || intersection.getX() >= m_end.getX() && intersection.getX() <= m_start.getX();

      final boolean yFits = intersection.getY() >= m_start.getY() && intersection.getY() <= m_end.getY()
         || intersection.getY() >= m_end.getY() && intersection.getY() <= m_start.getY();

      if(xFits && yFits)
      {
         LOGGER.debug("Line {} contains intersection {}", this, intersection);
      }

      return xFits && yFits;
   }

   @Override
   public String toString()
   {
      return new StringBuilder("LineD [m_start=").append(m_start).append(", m_end=").append(m_end).append("]").toString();
   }

   @Override
   public int hashCode()
   {
      // Equality keeps direction: (a,b) and (b,a) are different lines with usually different
      // hashes.
      return Objects.hash(m_end, m_start);
   }

   @Override
   public boolean equals(final Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      if(!(obj instanceof LineD))
      {
         return false;
      }

      final LineD other = (LineD)obj;

      if(Objects.equals(m_end, other.m_end) && Objects.equals(m_start, other.m_start))
      {
         return true;
      }

      return false;
   }

   /**
    * Checks, if the line is vertical.
    *
    * @return true, if the line is vertical
    */
   public boolean isVertical()
   {
      // Exact double comparison: any difference in x, however small, makes the line non-vertical.
      if(this.getStart().getX() == this.getEnd().getX())
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Checks, if the line is horizontal.
    *
    * @return true, if the line is horizontal
    */
   public boolean isHorizontal()
   {
      // Exact double comparison, as in isVertical().
      if(this.getStart().getY() == this.getEnd().getY())
      {
         return true;
      }
      else
      {
         return false;
      }
   }
}
