package com.landavex.foundation.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for a polygon element. <br><br>
 * 
 * Polygon coordinates can be floats, e.g. 10.5. <br><br>
 * 
 * Example:<br>
 * <pre>{@code
 * out.addPolygon(new SVGPolygon("title", new SVGStyle()
 *      .setFill("#ff0000")
 *      .setStroke("#ffffff")
 *      .setStrokeWidth(1))
 *      .addPoint(20, 30)
 *      .addPoint(10, 25)
 *      .addPoint(10, 10)
 *      .addPoint(50, 10)
 *      .addPoint(60, 20));
 * }</pre>
 */
public class SVGPolygon extends SVGElement {
    /**
     * Points are kept in insertion order. An SVG polygon closes itself from the last point back to
     * the first.
     */
    private final List<SVGPoint> m_points = new ArrayList<SVGPoint>();


    /**
     * Construct a polygon with default style.
     * 
     * @param title hoover text over polygon. Can be null.
     */
    public SVGPolygon(String title) {
        super(title, null);
    }


    /**
     * Construct a polygon with own style.
     * 
     * @param title hoover text over polygon. Can be null.
     */
    public SVGPolygon(String title, SVGStyle style) {
        super(title, style);
    }

    
    /**
     * Add next point to polygon. (0, 0) is in upper left corner.
     */
    public SVGPolygon addPoint(float x, float y) {
        m_points.add(new SVGPoint(x, y));
        return this;
    }

    
    @Override
    public String toSVG() {
        // A polygon with no points renders nothing. addPolygon still appends a newline for it.
        if (m_points.isEmpty()) {
            return "";
        }

        StringBuilder svg = new StringBuilder("<polygon");
        svg.append(getStyle());
        svg.append(getPoints());

        svg.append(">");
        svg.append(getTitleTag());
        svg.append(NL).append("</polygon>");
        return svg.toString();
    }


    public String getPoints() {
        if (m_points.isEmpty()) {
            return "";
        }

        StringBuilder points = new StringBuilder(" points='");
        for (SVGPoint point : m_points) {
            // Each point is written as "x,y " with a trailing space. For example, (20,30) then
            // (10,25) gives "20.0,30.0 10.0,25.0 " before trimming.
            points.append(point.getX()).append(",").append(point.getY()).append(" ");
        }

        assert points.toString().endsWith(" ");
        // The list is not empty here, so at least one trailing space exists to remove.
        points.setLength(points.length() - 1); // remove last space char
        points.append("'");

        return points.toString();
    }

}
