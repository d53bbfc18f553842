/*
 * Checks how a set of visible walls maps to a viewing Direction and how a perspective sorter
 * switches direction depending on where a rectangle appears. It also checks that
 * topologicalCompare returns true only for a rectangle lying in front of the other along the
 * current direction.
 */
package com.landavex.foundation.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import com.landavex.foundation.geometry.TopologicalRectangleSorter.Direction;

class TopologicalRectangleSorterTest {

    @Test
    void directionFromVisibleWalls() {
        // Each case pins one wall set: three sides give NORTH_WEST, BACK with LEFT gives
        // SOUTH_EAST, and FRONT, LEFT and TOP give NORTH_EAST.
        assertEquals(Direction.NORTH_WEST, TopologicalRectangleSorter.getDirectionFromVisibleWalls(
            EnumSet.of(Wall.Direction.FRONT, Wall.Direction.RIGHT, Wall.Direction.LEFT)));
        assertEquals(Direction.SOUTH_EAST, TopologicalRectangleSorter.getDirectionFromVisibleWalls(
            EnumSet.of(Wall.Direction.BACK, Wall.Direction.LEFT)));
        assertEquals(Direction.NORTH_EAST, TopologicalRectangleSorter.getDirectionFromVisibleWalls(
            EnumSet.of(Wall.Direction.FRONT, Wall.Direction.LEFT, Wall.Direction.TOP)));
        assertEquals(Direction.SOUTH_WEST, TopologicalRectangleSorter.getDirectionFromVisibleWalls(
            EnumSet.of(Wall.Direction.BACK, Wall.Direction.RIGHT)));
        // TOP with FRONT alone maps to EAGLE, and an empty set maps to RADISH.
        assertEquals(Direction.EAGLE, TopologicalRectangleSorter.getDirectionFromVisibleWalls(
            EnumSet.of(Wall.Direction.TOP, Wall.Direction.FRONT)));
        assertEquals(Direction.RADISH,
            TopologicalRectangleSorter.getDirectionFromVisibleWalls(EnumSet.noneOf(Wall.Direction.class)));
    }

    @Test
    void directionChangesWithThePositionSeenInPerspective() {
        // The sorter starts at NORTH_EAST with identity model and view matrices.
        final TopologicalRectangleSorter<NestedRectangle> sorter = new TopologicalRectangleSorter<>(
            Direction.NORTH_EAST, BuildingTest.IDENTITY, BuildingTest.IDENTITY);
        // A rectangle right of and below the axis at distance 100 switches the direction to
        // NORTH_WEST; one at negative coordinates switches it to SOUTH_EAST.
        sorter.changeDirectionIfNeeded(new NestedRectangle("a", null, 10, 20, 30, 40), 100);
        assertEquals(Direction.NORTH_WEST, sorter.getDirection());
        sorter.changeDirectionIfNeeded(new NestedRectangle("b", null, -50, -60, 30, 40), 100);
        assertEquals(Direction.SOUTH_EAST, sorter.getDirection());
        // Seen straight from above only the roof shows; EAGLE keeps the direction.
        sorter.changeDirectionIfNeeded(new NestedRectangle("c", null, -15, -20, 30, 40), 100);
        assertEquals(Direction.SOUTH_EAST, sorter.getDirection());
    }

    @Test
    void onlyTheRectangleThatCastsAShadowComparesTrue() {
        final TopologicalRectangleSorter<NestedRectangle> sorter = new TopologicalRectangleSorter<>(Direction.NORTH_WEST);
        final NestedRectangle front = new NestedRectangle("front", null, 0, 0, 10, 10);
        final NestedRectangle behind = new NestedRectangle("behind", null, 20, 20, 10, 10);
        // Looking NORTH_WEST, the rectangle at (0, 0) precedes the one at (20, 20), and the
        // comparison is not symmetric.
        assertTrue(sorter.topologicalCompare(front, behind));
        assertFalse(sorter.topologicalCompare(behind, front));

        final NestedRectangle farLeft = new NestedRectangle("left", null, 0, 100, 10, 10);
        final NestedRectangle farRight = new NestedRectangle("right", null, 100, 0, 10, 10);
        // When neither rectangle lies behind the other, both orders return false, so no ordering
        // is implied.
        assertFalse(sorter.topologicalCompare(farLeft, farRight));
        assertFalse(sorter.topologicalCompare(farRight, farLeft));
    }
}
