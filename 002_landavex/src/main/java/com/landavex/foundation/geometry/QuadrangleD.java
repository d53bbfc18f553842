/*
 * Models a quadrangle by four corner points whose edges run p1 to p2, p2 to p3, p3 to p4 and back
 * to p1. The min and max getters pick one corner by comparing coordinates. The intersection
 * methods build edge lines on every call and rely on LineD in two steps: intersection solves the
 * two infinite lines, then containsIntersection keeps the point only if it lies within a segment's
 * x and y bounds.
 */
package com.landavex.foundation.geometry;

import java.util.Arrays;
import java.util.List;

public class QuadrangleD
{
   private final PointD m_p1;
   private final PointD m_p2;
   private final PointD m_p3;
   private final PointD m_p4;

   /**
    * Corners are stored as given with no null or distinctness checks; with assertions enabled,
    * getLines and the intersection methods fail in the LineD constructor when two consecutive
    * corners are equal.
    */
   public QuadrangleD(final PointD p1, final PointD p2, final PointD p3, final PointD p4)
   {
      this.m_p1 = p1;
      this.m_p2 = p2;
      this.m_p3 = p3;
      this.m_p4 = p4;
   }

   public List<PointD> getPoints()
   {
      return Arrays.asList(getP1(), getP2(), getP3(), getP4());
   }

   public List<LineD> getLines()
   {
      return Arrays.asList(new LineD(getP1(), getP2()), new LineD(getP2(), getP3()), new LineD(getP3(), getP4()),
         new LineD(getP4(), getP1()));
   }

   public PointD getP1()
   {
      return this.m_p1;
   }

   public PointD getP2()
   {
      return this.m_p2;
   }

   public PointD getP3()
   {
      return this.m_p3;
   }

   public PointD getP4()
   {
      return this.m_p4;
   }

   /**
    * Because of the >= comparisons, ties go to the lowest-numbered corner: with x values 5, 5, 3,
    * 1 the first test passes and p1 is returned rather than p2.
    */
   public PointD getMaxX()
   {
      if(this.m_p1.getX() >= this.m_p2.getX() && this.m_p1.getX() >= this.m_p3.getX() && this.m_p1.getX() >= this.m_p4.getX())
      {
         return this.m_p1;
      }
      else if(this.m_p2.getX() >= this.m_p3.getX() && this.m_p2.getX() >= this.m_p4.getX())
      {
         return this.m_p2;
      }
      else if(this.m_p3.getX() >= this.m_p4.getX())
      {
         return this.m_p3;
      }
      else
      {
         return this.m_p4;
      }
   }

   public PointD getMaxY()
   {
      if(this.m_p1.getY() >= this.m_p2.getY() && this.m_p1.getY() >= this.m_p3.getY() && this.m_p1.getY() >= this.m_p4.getY())
      {
         return this.m_p1;
      }
      else if(this.m_p2.getY() >= this.m_p3.getY() && this.m_p2.getY() >= this.m_p4.getY())
      {
         return this.m_p2;
      }
      else if(this.m_p3.getY() >= this.m_p4.getY())
      {
         return this.m_p3;
      }
      else
      {
         return this.m_p4;
      }
   }

   /**
    * Mirrors getMaxX with <=, so ties again favour the lower-numbered corner, e.g. y-independent x
    * values 2, 4, 2, 7 return p1.
    */
   public PointD getMinX()
   {
      if(this.m_p1.getX() <= this.m_p2.getX() && this.m_p1.getX() <= this.m_p3.getX() && this.m_p1.getX() <= this.m_p4.getX())
      {
         return this.m_p1;
      }
      else if(this.m_p2.getX() <= this.m_p3.getX() && this.m_p2.getX() <= this.m_p4.getX())
      {
         return this.m_p2;
      }
      else if(this.m_p3.getX() <= this.m_p4.getX())
      {
         return this.m_p3;
      }
      else
      {
         return this.m_p4;
      }
   }

   public PointD getMinY()
   {
      if(this.m_p1.getY() <= this.m_p2.getY() && this.m_p1.getY() <= this.m_p3.getY() && this.m_p1.getY() <= this.m_p4.getY())
      {
         return this.m_p1;
      }
      else if(this.m_p2.getY() <= this.m_p3.getY() && this.m_p2.getY() <= this.m_p4.getY())
      {
         return this.m_p2;
      }
      else if(this.m_p3.getY() <= this.m_p4.getY())
      {
         return this.m_p3;
      }
      else
      {
         return this.m_p4;
      }
   }

   /**
    * Calculates the intersection of a line segment with a quadrangle. We're interested in only one intersection point (north,
    * east, south or west intersection). So there is no distinction about which one is returned.
    *
    * @param line the line segment we want to intersect with the quadrangle
    * @return the intersection from the perspective of the line
    */
   public PointD getIntersectionPoint(final LineD line)
   {
      assert line != null : "Parameter 'line' of method 'getIntersectionPoint' must not be null";

      // TOP
      final LineD l1 = new LineD(getP1(), getP2());
      // A parallel edge yields null here, and containsIntersection returns false for null, so
      // control simply moves on to the next edge.
      final PointD intersection1 = line.intersection(l1);

      // Only the edge's bounds are tested, not those of the given line, so the returned point lies
      // on this edge but may sit on the line's extension beyond its end points.
      if(l1.containsIntersection(intersection1))
      {
         return intersection1;
      }

      // RIGHT
      final LineD l2 = new LineD(getP2(), getP3());
      final PointD intersection2 = line.intersection(l2);

      if(l2.containsIntersection(intersection2))
      {
         return intersection2;
      }

      // BOTTOM
      final LineD l3 = new LineD(getP3(), getP4());
      final PointD intersection3 = line.intersection(l3);

      if(l3.containsIntersection(intersection3))
      {
         return intersection3;
      }

      // LEFT
      final LineD l4 = new LineD(getP4(), getP1());
      final PointD intersection4 = line.intersection(l4);

      if(l4.containsIntersection(intersection4))
      {
         return intersection4;
      }

      // Reached when no edge reports a point within its own bounds, including when all four edges
      // are parallel to the line.
      return null;
   }

   /**
    * Checks if there is an intersection point of a line segment which lies inside the quadrangle.
    *
    * @param line the line segment we want to intersect
    * @return true, if there is an intersection point found
    */

   public boolean hasIntersectionPointWithLine(final LineD line)
   {
      assert line != null : "Parameter 'line' of method 'hasIntersectionPointWithLine' must not be null";

      // Delegates to getIntersectionPoint, so the same edge-only bounds test decides the result.
      if(getIntersectionPoint(line) != null)
      {
         return true;
      }

      return false;
   }

   @Override
   public String toString()
   {
      return new StringBuilder("QuadrangleD [p1=").append(m_p1).append(", p2=").append(m_p2).append(", p3=").append(m_p3)
         .append(", p4=").append(m_p4).append("]").toString();
   }

   /**
    * Compares each of the four edges with each of the other's four edges, sixteen pairs at most,
    * and returns on the first point within both segments' bounds. Collinear overlapping edges give
    * a zero determinant and never count. When one quadrangle lies wholly inside the other without
    * edges crossing, no pair matches and the result is false.
    */
   boolean hasIntersection(final QuadrangleD other)
   {
      for(final LineD line : getLines())
      {
         for(final LineD otherLine : other.getLines())
         {
            final PointD intersection = line.intersection(otherLine);

            if(line.containsIntersection(intersection) && otherLine.containsIntersection(intersection))
            {
               return true;
            }
         }
      }

      return false;
   }
}
