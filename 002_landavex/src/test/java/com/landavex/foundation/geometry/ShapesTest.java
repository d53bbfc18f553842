/*
 * Tests the 2D shape helpers. It covers segment intersection, a quadrangle hit by a line, and
 * intersection, hull, center and overlap for double and int rectangles. Disjoint or flat shapes
 * give empty rectangles rather than errors, and nested rectangles know their joined names, levels
 * and absolute positions. The expected values show rectangles built from x, y, width and height.
 */
package com.landavex.foundation.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ShapesTest {

    @Test
    void linesIntersectWithinTheirSegmentsOrNotAtAll() {
        final LineD line = new LineD(0, 0, 2, 2);
        final PointD crossing = line.intersection(new LineD(0, 2, 2, 0));
        assertEquals(new PointD(1, 1), crossing);
        assertTrue(line.containsIntersection(crossing));
        // (3, 3) lies on the line through the segment but beyond its end, so it is not contained;
        // null is rejected the same way.
        assertFalse(line.containsIntersection(new PointD(3, 3)));
        assertFalse(line.containsIntersection(null));
        // Parallel horizontal lines have no intersection point and give null.
        assertNull(new LineD(0, 0, 1, 0).intersection(new LineD(0, 1, 1, 1)));
    }

    @Test
    void quadrangleIsHitByALineThatCrossesAnEdge() {
        final QuadrangleD square = new QuadrangleD(new PointD(0, 0), new PointD(2, 0), new PointD(2, 2), new PointD(0, 2));
        // The segment ends well left of the square yet still yields (2, 1), so the line is taken
        // past its end points.
        final LineD hits = new LineD(-5, 1, -4, 1);
        assertEquals(new PointD(2, 1), square.getIntersectionPoint(hits));
        assertTrue(square.hasIntersectionPointWithLine(hits));
        final LineD misses = new LineD(5, 0, 5, 1);
        assertNull(square.getIntersectionPoint(misses));
        assertFalse(square.hasIntersectionPointWithLine(misses));
    }

    @Test
    void rectangleDIntersectionHullCenterAndIntersects() {
        final RectangleD r = new RectangleD(0, 0, 4, 4);
        // Trace: x overlaps 2..4 and y overlaps 1..4, giving (2, 1, 2, 3).
        assertEquals(new RectangleD(2, 1, 2, 3), r.intersection(new RectangleD(2, 1, 4, 4)));
        // The two-argument rectangle is 2 by 2 at the origin; with (3, 1, 1, 1) the hull spans x
        // 0..4 and y 0..2.
        assertEquals(new RectangleD(0, 0, 4, 2), new RectangleD(2, 2).getHull(new RectangleD(3, 1, 1, 1)));
        assertEquals(new PointD(4, 1), new RectangleD(2, 0, 4, 2).getCenter());
        assertTrue(r.intersects(new RectangleD(3, 3, 2, 2)));
        // The rectangles only share the edge x = 4, and touching does not count as intersecting.
        assertFalse(r.intersects(new RectangleD(4, 0, 2, 2)));
    }

    @Test
    void rectangleIIntersectionHullCenterAndIntersects() {
        final RectangleI r = new RectangleI(0, 0, 4, 4);
        assertEquals(new RectangleI(2, 1, 2, 3), r.intersection(new RectangleI(2, 1, 4, 4)));
        assertEquals(new RectangleI(0, 0, 4, 2), new RectangleI(0, 0, 2, 2).getHull(new RectangleI(3, 1, 1, 1)));
        // The center of a 5 by 5 int rectangle is (2, 2), with the half rounded down.
        final PointI center = new RectangleI(0, 0, 5, 5).getCenter();
        assertEquals(2, center.getX());
        assertEquals(2, center.getY());
        assertTrue(r.intersects(new RectangleD(3.5, 3.5, 2, 2)));
        // Touching along y = 4 does not count here either, even against a double rectangle.
        assertFalse(r.intersects(new RectangleD(0, 4, 2, 2)));
    }

    @Test
    void zeroSizedRectanglesAreEmptyNotErrors() {
        final RectangleD disjointD = new RectangleD(0, 0, 1, 1).intersection(new RectangleD(5, 5, 1, 1));
        // A disjoint intersection collapses to a zero rectangle at the origin.
        assertEquals(new RectangleD(0, 0, 0, 0), disjointD);
        assertTrue(disjointD.isEmpty());
        assertTrue(new RectangleI(0, 0, 1, 1).intersection(new RectangleI(5, 0, 1, 1)).isEmpty());
        // The wall lies in the plane y = 0, so its XY hull has zero height, while its XZ hull is 2
        // by 1.
        final Wall edgeOn = new Wall(new Vertex4(0, 0, 0), new Vertex4(2, 0, 0), new Vertex4(2, 0, 1),
            new Vertex4(0, 0, 1), Wall.Direction.FRONT);
        assertEquals(new RectangleD(0, 0, 2, 0), edgeOn.getXYHull());
        assertEquals(new RectangleD(0, 0, 2, 1), edgeOn.getXZHull());
    }

    @Test
    void nestedRectanglesKnowNamesLevelsAndAbsolutePositions() {
        final NestedRectangle root = new NestedRectangle("a", null, 10, 20, 100, 100);
        final NestedRectangle child = new NestedRectangle("b", root, 5, 6, 50, 50);
        final NestedRectangle grandChild = new NestedRectangle("c", child, 1, 1, 5, 5);
        assertEquals("a#b#c", grandChild.getName());
        assertEquals("a", root.getName());
        assertEquals(List.of(0, 1, 2), List.of(root.getLevel(), child.getLevel(), grandChild.getLevel()));
        // Positions add up along the parents: 10 + 5 + 1 = 16 and 20 + 6 + 1 = 27.
        assertEquals(16, grandChild.getAbsoluteX());
        assertEquals(27, grandChild.getAbsoluteY());
        // Creating a child with a parent registers it in the parent's children.
        assertEquals(List.of(child), root.getChildren());
    }
}
