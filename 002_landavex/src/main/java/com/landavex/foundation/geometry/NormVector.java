package com.landavex.foundation.geometry;

/**
 * Computes the unit normal of a plane given by three points.
 *
 */
public final class NormVector {

    private NormVector() {
        // should not be called
    }

    /**
     * The unit normal of the plane through v1, v2 and v3: normalize((v2 - v1) x (v3 - v1)). w is
     * ignored.
     */
    public static Vertex3 getNormVector(Vertex4 v1, Vertex4 v2, Vertex4 v3) {
        assert v1 != null : "Parameter 'v1' of method 'getNormVector' must not be null";
        assert v2 != null : "Parameter 'v2' of method 'getNormVector' must not be null";
        assert v3 != null : "Parameter 'v3' of method 'getNormVector' must not be null";

        final double ax = v2.getX() - v1.getX();
        final double ay = v2.getY() - v1.getY();
        final double az = v2.getZ() - v1.getZ();
        final double bx = v3.getX() - v1.getX();
        final double by = v3.getY() - v1.getY();
        final double bz = v3.getZ() - v1.getZ();

        final double x = ay * bz - az * by;
        final double y = az * bx - ax * bz;
        final double z = ax * by - ay * bx;
        final double length = Math.sqrt(x * x + y * y + z * z);

        return new Vertex3(x / length, y / length, z / length);
    }

}
