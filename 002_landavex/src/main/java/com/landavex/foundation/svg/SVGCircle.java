package com.landavex.foundation.svg;

/**
 * SVG circle element. <br><br>
 * 
 * Cx, cy and r can have a fraction part.
 */
public class SVGCircle extends SVGElement {
    private float m_cx = 0.0f;
    private float m_cy = 0.0f;
    /**
     * Defaults give a radius 1 circle at the origin until the setters are called.
     */
    private float m_r  = 1.0f;

    /**
     * Constructor.
     * 
     * @param title hoover text over element.
     */
    public SVGCircle(String title) {
        super(title, null);
    }

    /**
     * Constructor.
     * 
     * @param title hoover text over element.
     * @param style style of element.
     */
    public SVGCircle(String title, SVGStyle style) {
        super(title, style);
    }

    /**
     * X position of the circle center.
     */
    public float getCx() {
        return m_cx;
    }

    /**
     * @see #getCx()
     */
    public void setCx(float cx) {
        m_cx = cx;
    }

    /**
     * Y position of the circle center.
     */
    public float getCy() {
        return m_cy;
    }

    /**
     * @see #getCy()
     */
    public void setCy(float cy) {
        m_cy = cy;
    }

    /**
     * The circles radius.
     */
    public float getR() {
        return m_r;
    }

    /**
     * @see #getR()
     */
    public void setR(float r) {
        m_r = r;
    }

    @Override
    protected String toSVG() {
        StringBuilder svg = new StringBuilder("<circle");
        // The style string starts with a space, so it can follow the tag name directly. It is
        // empty when no style part is set, and then no style attribute is written.
        svg.append(getStyle());

        // Floats are printed in Java's float format: 10.5f gives "10.5" and 10f gives "10.0".
        svg.append(" cx=\"").append(m_cx).append("\"");
        svg.append(" cy=\"").append(m_cy).append("\"");
        svg.append(" r=\"").append(m_r).append("\"");

        svg.append(">");
        // The title becomes a child element, so the hover text belongs to this circle.
        svg.append(getTitleTag());
        svg.append(NL).append("</circle>");
        return svg.toString();
    }
}
