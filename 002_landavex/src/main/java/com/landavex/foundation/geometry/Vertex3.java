package com.landavex.foundation.geometry;

/**
 * A vector with the coordinates x, y and z.
 *
 */
public final class Vertex3 {

    private final double m_x;
    private final double m_y;
    private final double m_z;

    public Vertex3(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    public double getZ() {
        return m_z;
    }

}
