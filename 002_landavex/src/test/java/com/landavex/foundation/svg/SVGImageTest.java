/*
 * Builds an SVG image holding a polygon, a styled group with a circle, and a line, saves it and
 * parses the file back with the JDK DOM parser, so output that is not well-formed XML fails the
 * test. It then checks the viewBox built from width and height, the non-ASCII title, how
 * coordinates are formatted and how styles are written.
 */
package com.landavex.foundation.svg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.schlichtherle.truezip.file.TFile;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SVGImageTest {

    @TempDir
    Path m_tmp;

    @Test
    void savedImageIsWellFormedSvg() throws Exception {
        final SVGImage image = new SVGImage("Plan \u00e4", "A test image", 200, 100);
        image.addPolygon(new SVGPolygon("area", new SVGStyle().setFill("#ff0000")).addPoint(10.1f, 20)
                .addPoint(30, 40.5f).addPoint(50, 20));
        final SVGGroup group = new SVGGroup(image, new SVGStyle("#000000", "#ffffff", 2));
        image.addGroup(group);
        final SVGCircle circle = new SVGCircle("dot");
        circle.setCx(5);
        circle.setCy(6.5f);
        circle.setR(3);
        group.addCircle(circle);
        group.finish();
        final SVGLine line = new SVGLine(null);
        line.setX2(200);
        line.setY2(100);
        image.addLine(line);

        final TFile file = new TFile(m_tmp.resolve("image.svg").toFile());
        image.save(file);

        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        final Element svg = doc.getDocumentElement();
        assertEquals("svg", svg.getTagName());
        // The viewBox starts at the origin and uses the width 200 and the height 100 passed to the
        // constructor.
        assertEquals("0 0 200 100", svg.getAttribute("viewBox"));
        assertEquals("Plan \u00e4", svg.getElementsByTagName("title").item(0).getTextContent());

        final Element polygon = (Element) svg.getElementsByTagName("polygon").item(0);
        // Points are written as x,y pairs separated by spaces, each value printed as a float, so
        // the int 20 appears as 20.0.
        assertEquals("10.1,20.0 30.0,40.5 50.0,20.0", polygon.getAttribute("points"));
        assertEquals("fill:#ff0000", polygon.getAttribute("style"));

        final Element g = (Element) svg.getElementsByTagName("g").item(0);
        // SVGStyle(fill, stroke, width) yields fill, stroke and stroke-width in that order, with
        // the width 2 printed without a decimal.
        assertEquals("fill:#000000;stroke:#ffffff;stroke-width:2", g.getAttribute("style"));
        final Element c = (Element) g.getElementsByTagName("circle").item(0);
        assertEquals("5.0 6.5 3.0", c.getAttribute("cx") + " " + c.getAttribute("cy") + " " + c.getAttribute("r"));

        final Element l = (Element) svg.getElementsByTagName("line").item(0);
        // The line was added through the image, not the group, so its parent is the svg element;
        // x1 and y1 were never set and come out as 0.0.
        assertEquals(svg, l.getParentNode());
        assertEquals("0.0 0.0 200.0 100.0",
                String.join(" ", l.getAttribute("x1"), l.getAttribute("y1"), l.getAttribute("x2"), l.getAttribute("y2")));
    }
}
