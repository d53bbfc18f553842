/*
 * Nested <g> element with no buffer of its own. getOutput forwards to the parent, so children are
 * written inline after the opening tag that the parent's addGroup appended, and finish appends the
 * closing </g>.
 */
package com.landavex.foundation.svg;

public class SVGGroup extends SVGContainer {
    private final SVGContainer m_parent;
    private final SVGStyle m_style;


    /**
     * Create a group without style.
     */
    public SVGGroup(SVGContainer parent) {
        assert parent != null : "Parameter 'parent' of method 'SVGGroup' must not be null";

        m_parent = parent;
        m_style = null;
    }
    
    
    /**
     * Create a group with style.
     */
    public SVGGroup(SVGContainer parent, SVGStyle style) {
        assert parent != null : "Parameter 'parent' of method 'SVGGroup' must not be null";
        assert style != null : "Parameter 'style' of method 'SVGGroup' must not be null";

        m_parent = parent;
        m_style = style;
    }

    
    @Override
    protected StringBuilder getOutput() {
        return m_parent.getOutput();
    }


    @Override
    public void finish() {
        super.finish();
        getOutput().append(NL).append("</g>");
    }

    
    @Override
    public String toSVG() {
        StringBuilder svg = new StringBuilder("<g");
        // m_style is null only with the one-argument constructor. SVGStyle.toString renders the
        // style attribute or an empty string.
        if (m_style != null) {
            svg.append(m_style);
        }
        svg.append(">");
        return svg.toString();
    }
}
