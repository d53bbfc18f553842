/*
 * Abstract base for streaming SVG output. Each add call writes an element's markup and a newline
 * straight into the buffer that getOutput supplies, so elements appear in call order and cannot be
 * changed afterwards. A flag set by finish lets assertions reject adds after closing. Subclasses
 * extend finish to append their closing tag.
 */
package com.landavex.foundation.svg;

public abstract class SVGContainer {
    public final static String NL = "\n";

    private boolean m_finished = false;

    
    /**
     * Return SVG content.
     */
    protected abstract StringBuilder getOutput();


    /**
     * Return SVG content.
     */
    protected abstract String toSVG();


    /**
     * Finish SVG container.
     */
    public void finish() {
        // This is checked only when assertions are enabled; otherwise a second call still runs and
        // subclass overrides append their closing tag again.
        assert !m_finished : "finish only once";

        m_finished = true;
    }


    /**
     * Is finished.
     */
    public boolean isFinished() {
        return m_finished;
    }


    public void addPolygon(SVGPolygon polygon) {
        assert polygon != null : "Parameter 'polygon' of method 'addPolygon' must not be null";
        assert !isFinished() : "don't add polygon after finish";

        getOutput().append(polygon.toSVG()).append(NL);
    }


    public void addCircle(SVGCircle circle) {
        assert circle != null : "Parameter 'circle' of method 'addCircle' must not be null";
        assert !isFinished() : "don't add circle after finish";

        getOutput().append(circle.toSVG()).append(NL);
    }


    public void addLine(SVGLine line) {
        assert line != null : "Parameter 'line' of method 'addLine' must not be null";
        assert !isFinished() : "don't add line after finish";

        getOutput().append(line.toSVG()).append(NL);
    }

    
    /**
     * Add grouped group. Don't forget to call finish for the added group.
     */
    public void addGroup(SVGContainer group) {
        assert group != null : "Parameter 'group' of method 'addGroup' must not be null";
        assert !isFinished() : "don't add group after finish";

        // group.toSVG() yields only the opening <g> tag. The group's own add calls then write into
        // this same buffer, and its finish writes </g>, so it must be finished before the next
        // sibling is added here.
        getOutput().append(group.toSVG()).append(NL);
    }

}
