package com.landavex.foundation.svg;

/**
 *  SVG line element. <br><br>
 *  
 *  Coordinates can have a fraction part.
 */
public class SVGLine extends SVGElement {
    /**
     * Unset coordinates stay 0, so a line with no setters called has zero length at the origin.
     */
    private float m_x1;
    private float m_y1;
    private float m_x2;
    private float m_y2;


    /**
     * Constructor.
     * 
     * @param title hoover text over element.
     */
    public SVGLine(String title) {
        super(title, null);
    }


    /**
     * Constructor.
     * 
     * @param title hoover text over element.
     * @param style style of element.
     */
    public SVGLine(String title, SVGStyle style) {
        super(title, style);
    }


    /**
     * Get x-coordinate of point 1.
     */
    public float getX1() {
        return m_x1;
    }


    /**
     * @see #getX1()
     */
    public void setX1(float x1) {
        m_x1 = x1;
    }


    /**
     * Get y-coordinate of point 1.
     */
    public float getY1() {
        return m_y1;
    }


    /**
     * @see #getY1()
     */
    public void setY1(float y1) {
        m_y1 = y1;
    }


    /**
     * Get x-coordinate of point 2.
     */
    public float getX2() {
        return m_x2;
    }


    /**
     * @see #getX2()
     */
    public void setX2(float x2) {
        m_x2 = x2;
    }


    /**
     * Get y-coordinate of point 2.
     */
    public float getY2() {
        return m_y2;
    }


    /**
     * @see #getY2()
     */
    public void setY2(float y2) {
        m_y2 = y2;
    }


    @Override
    protected String toSVG() {
        StringBuilder svg = new StringBuilder("<line");
        // An empty style adds nothing, and then the line has no style attribute.
        svg.append(getStyle());

        // Coordinates use Java's float format: 3f is written as "3.0".
        svg.append(" x1=\"").append(m_x1).append("\"");
        svg.append(" y1=\"").append(m_y1).append("\"");
        svg.append(" x2=\"").append(m_x2).append("\"");
        svg.append(" y2=\"").append(m_y2).append("\"");

        svg.append(">");
        // The optional title is a child of the line element. The closing tag always goes on a new
        // line.
        svg.append(getTitleTag());
        svg.append(NL).append("</line>");
        return svg.toString();
    }
}
