/*
 * Checks which faces of a building count as visible under 4x4 transforms, with and without a
 * perspective distance. It also checks how a Wall is moved, perspective-divided and given a
 * viewing angle. The helper matrices are listed row by row with the translation in the fourth
 * column.
 */
package com.landavex.foundation.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import com.landavex.foundation.geometry.Wall.Direction;

class BuildingTest {

    static final Matrix4 IDENTITY = translation(0, 0, 0);

    static Matrix4 translation(double x, double y, double z) {
        return new Matrix4(1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1);
    }

    static Matrix4 rotationX(double degrees) {
        final double c = Math.cos(Math.toRadians(degrees));
        final double s = Math.sin(Math.toRadians(degrees));
        // Rotation about X maps y to c·y − s·z and z to s·y + c·z.
        return new Matrix4(1, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0, 0, 0, 0, 1);
    }

    @Test
    void visibleDirectionsFollowTheTransform() {
        // Untransformed, five faces count as visible; a 60° tilt about X removes FRONT.
        assertEquals(EnumSet.of(Direction.FRONT, Direction.LEFT, Direction.BACK, Direction.RIGHT, Direction.TOP),
            Building.getVisibleDirections(IDENTITY));
        assertEquals(EnumSet.of(Direction.LEFT, Direction.BACK, Direction.RIGHT, Direction.TOP),
            Building.getVisibleDirections(rotationX(60)));
    }

    @Test
    void perspectiveHidesTheSidesExceptThoseFacingTheAxis() {
        final Building building = new Building(1, 1, 1);
        // With distance 100 and the building on the axis only TOP shows; moving it 10 along x also
        // exposes RIGHT.
        assertEquals(EnumSet.of(Direction.TOP), Building.getVisibleDirections(building, IDENTITY, IDENTITY, 100));
        assertEquals(EnumSet.of(Direction.TOP, Direction.RIGHT),
            Building.getVisibleDirections(building, translation(10, 0, 0), IDENTITY, 100));
    }

    @Test
    void wallIsTransformedDividedAndSeenAtAnAngle() {
        final Wall wall = new Wall(30, 0, 30, 15, Direction.BACK);
        assertTrue(wall.isVisible());
        // An untransformed wall has angle 1.0, which matches cos 0.
        assertEquals(1.0, wall.getAngle(), 1e-9);

        final Wall moved = wall.transform(translation(0, 0, -50));
        // Translating by −50 in z changes only the z coordinate of V3.
        assertEquals(new Vertex4(60, 15, -50), moved.getV3());
        assertEquals(Direction.BACK, moved.getDirection());
        // At depth 50 with distance 100, coordinates scale by 100/150: V3's y of 15 becomes 10.
        final Wall divided = moved.perspectiveDivision(100);
        assertEquals(20, divided.getV1().getX(), 1e-9);
        assertEquals(50, divided.getV1().getZ(), 1e-9);
        assertEquals(10, divided.getV3().getY(), 1e-9);

        final Wall tilted = wall.transform(rotationX(60));
        assertTrue(tilted.isVisible());
        // Tilting by 60° gives cos 60° = 0.5.
        assertEquals(0.5, tilted.getAngle(), 1e-9);
        // At 120° the wall faces away and becomes invisible, but the angle is still 0.5. The
        // two-argument transform replaces the direction with FRONT.
        final Wall turnedAway = wall.transform(rotationX(120), Direction.FRONT);
        assertFalse(turnedAway.isVisible());
        assertEquals(0.5, turnedAway.getAngle(), 1e-9);
        assertEquals(Direction.FRONT, turnedAway.getDirection());
    }
}
