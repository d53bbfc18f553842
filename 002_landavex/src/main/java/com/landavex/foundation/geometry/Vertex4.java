/*
 * An immutable point in homogeneous coordinates whose operations each return a new instance.
 * Equality and hashing compare the four coordinates bit for bit.
 */
package com.landavex.foundation.geometry;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A vertex with the homogeneous coordinates x, y, z and w.
 *
 */
public final class Vertex4 {

    private static final Logger LOGGER = LoggerFactory.getLogger(Vertex4.class);

    private final double m_x;
    private final double m_y;
    private final double m_z;
    private final double m_w;

    /**
     * w defaults to 1, which makes this an ordinary point.
     */
    public Vertex4(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
        m_w = 1;
    }

    public Vertex4(double x, double y, double z, double w) {
        m_x = x;
        m_y = y;
        m_z = z;
        m_w = w;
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

    public double getW() {
        return m_w;
    }

    /**
     * Negates z and scales x and y by 1 / (1 + z/magic); the division is in double arithmetic
     * because z is a double. Example: z = -2 and magic = 10 give z = 2 and faktor = 1.2, so x = 6
     * becomes 5.
     */
    public Vertex4 perspectiveDivision(int magic) {
        double z = -getZ();
        double faktor = 1 + z / magic;
        // A small or negative faktor is only logged, and the division still runs; magic = 0 gives
        // an infinite or NaN faktor rather than an exception.
        if (faktor < 0.01) {
            LOGGER.info("Bad faktor {}", faktor);
        }
        return new Vertex4(getX() / faktor, getY() / faktor, z, /* w= */ 1);
    }

    @Override
    public String toString() {
        return String.format("[ %.2f %.2f %.2f %.2f ]", getX(), getY(), getZ(), getW());
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_w, m_x, m_y, m_z);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Vertex4))
            return false;
        Vertex4 other = (Vertex4)obj;
        // Comparing with doubleToLongBits makes NaN equal to NaN and 0.0 different from -0.0,
        // which matches how the boxed Double values in hashCode hash.
        if (Double.doubleToLongBits(m_w) == Double.doubleToLongBits(other.m_w)
            && Double.doubleToLongBits(m_x) == Double.doubleToLongBits(other.m_x)
            && Double.doubleToLongBits(m_y) == Double.doubleToLongBits(other.m_y)
            && Double.doubleToLongBits(m_z) == Double.doubleToLongBits(other.m_z)) {
            return true;
        }
        return false;
    }

}
