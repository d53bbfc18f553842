package com.landavex.foundation.svg;

/**
 * A point of a polygon. (0, 0) is in upper left corner.
 */
public class SVGPoint {
    private final float m_x;
    private final float m_y;


    public SVGPoint(float x, float y) {
        m_x = x;
        m_y = y;
    }


    public float getX() {
        return m_x;
    }


    public float getY() {
        return m_y;
    }
}
