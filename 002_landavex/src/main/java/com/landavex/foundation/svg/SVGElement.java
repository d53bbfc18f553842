package com.landavex.foundation.svg;

/**
 * Abstract class for SVG elements.
 */
public abstract class SVGElement {
    public final static String NL = "\n";

    private final String m_title;
    private final SVGStyle m_style;


    /**
     * Build svg element.
     * 
     * @param title title text for element. Can be null.
     * @param style style for element. Can be null.
     */
    public SVGElement(String title, SVGStyle style) {
        // Nulls become an empty title and an empty style, so subclasses never check for null. An
        // empty title produces no title tag at all.
        m_title = title != null ? title : "";
        m_style = style != null ? style : new SVGStyle();
    }


    /**
     * Title of svg element. Title text shown over svg element.
     */
    public String getTitle() {
        return m_title;
    }


    /**
     * Style of svg element.
     */
    public SVGStyle getStyle() {
        return m_style;
    }


    /**
     * Optional title tag. Used as hoover text.
     */
    public String getTitleTag() {
        if (getTitle().isEmpty()) {
            return "";
        }
        // The leading newline puts the title tag on its own line inside the element.
        return new StringBuilder().append(NL).append("<title>").append(getTitle()).append("</title>").toString();
    }


    @Override
    public String toString() {
        return toSVG();
    }


    abstract protected String toSVG();
}
