/*
 * Top-level SVG document that holds the buffer every nested group writes into. The constructor
 * writes the XML declaration, the opening <svg> tag with size and viewBox, and the title and
 * description up front. Add calls and groups then append to it, and finish or save appends </svg>
 * before the text goes to a file.
 */
package com.landavex.foundation.svg;

import com.landavex.foundation.file.FileUtility;

import de.schlichtherle.truezip.file.TFile;

import java.io.IOException;

public class SVGImage extends SVGContainer {
    private final StringBuilder m_svg = new StringBuilder();
    private final String m_title;
    private final String m_description;
    private final int m_width;
    private final int m_height;


    /**
     * Create a simple svg image.
     * 
     * @param title the svg title
     * @param description the svg description
     */
    public SVGImage(String title, String description, int width, int height) {
        assert title != null && title.length() > 0 : "Parameter 'title' of method 'SVGImage' must not be empty";
        assert description != null && description.length() > 0 : "Parameter 'description' of method 'SVGImage' must not be empty";
        assert width > 0 : "Parameter 'width' of method 'SVGImage' must be greater zero";
        assert height > 0 : "Parameter 'height' of method 'SVGImage' must be greater zero";

        m_title = title;
        m_description = description;
        m_width = width;
        m_height = height;
        
        // The header must be in the buffer before any element is added, since the add methods only
        // append.
        getOutput().append(toSVG());
    }

    @Override
    public void finish() {
        super.finish();
        getOutput().append(NL).append("</svg>");
    }


    public void save(TFile targetFile) throws IOException {
        assert targetFile != null : "Parameter 'targetFile' of method 'save' must not be null";

        // Finishing here lets callers skip finish, and the check avoids the finish-once assertion
        // when they already called it.
        if (!isFinished()) {
            finish();
        }

        FileUtility.writeFileContent(getOutput().toString(), targetFile);
    }

    @Override
    protected StringBuilder getOutput() {
        return m_svg;
    }


    @Override
    protected String toSVG() {
        StringBuilder svg = new StringBuilder();
        svg.append("<?xml version='1.0' encoding='UTF-8'?>");
        svg.append(NL);
        svg.append("<svg xmlns='http://www.w3.org/2000/svg' version='1.1' baseProfile='full'");
        svg.append(" width='").append(m_width).append("px'");
        svg.append(" height='").append(m_height).append("px'");
        // viewBox equals the pixel size, so one user unit maps to one pixel; for example, 200x100
        // gives viewBox='0 0 200 100'.
        svg.append(" viewBox='0 0 ").append(m_width).append(" ").append(m_height).append("'");
        svg.append(">").append(NL);
        svg.append("<title>").append(m_title).append("</title>").append(NL);
        svg.append("<desc>").append(m_description).append("</desc>").append(NL);
        return svg.toString();
    }

}
