/*
 * Checks XmlSlurper's XPath queries, id collection, printing and handling of malformed input on
 * small documents. Each test parses into a fresh slurper, from a byte stream or a string. It then
 * queries the document the slurper holds, either from the root or relative to an element that an
 * earlier query returned.
 */
package com.landavex.foundation.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class XmlSlurperTest {

    private static final String XML = "<ns:config id='root' xmlns:ns='urn:x'><name>demo</name><size>42</size>"
            + "<items><item id='a' enabled='true'>first</item><item>second</item><group><item id='b'>third</item></group></items>"
            + "</ns:config>";

    @Test
    void queriesAParsedDocument() throws Exception {
        final XmlSlurper slurper = new XmlSlurper();
        slurper.parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));

        // The root name comes back without its ns prefix.
        assertEquals("config", slurper.getRootName());
        assertEquals("demo", slurper.getString("/*/name"));
        // A path with no match gives an empty string from getString but null from getElement.
        assertEquals("", slurper.getString("/*/nothing"));
        // Relative to the items element, item[2] is its second item child. item on its own gives
        // the 2 direct children, while //item also finds the nested one, in document order.
        assertEquals("second", slurper.getString(slurper.getElement("//items"), "item[2]"));
        assertEquals(42, slurper.getInteger("/*/size"));
        assertTrue(slurper.getBoolean("//item[@enabled='true']"));
        assertFalse(slurper.getBoolean("//item[@enabled='false']"));
        assertEquals("first", slurper.getElement("//item").getTextContent());
        assertNull(slurper.getElement("//nothing"));

        final List<Element> items = slurper.getElementList("//item");
        assertEquals(3, items.size());
        assertEquals("third", items.get(2).getTextContent());
        assertEquals(2, slurper.getElementList(slurper.getElement("//items"), "item").size());
    }

    @Test
    void findsIdsAtEveryDepth() throws Exception {
        final XmlSlurper slurper = new XmlSlurper();
        slurper.parse(XML);
        // Ids are collected at every depth in document order, including the root's own id
        // attribute.
        assertEquals(List.of("root", "a", "b"), slurper.getAllIds());
        assertEquals("third", slurper.getAllIdNodes().get(2).getTextContent());
    }

    @Test
    void printsTheDocumentAndRejectsMalformedXml() throws Exception {
        final XmlSlurper slurper = new XmlSlurper();
        slurper.parse("<root><child>text</child></root>");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The printed output starts with an XML declaration and puts child elements on new lines
        // indented by four spaces.
        slurper.printDocument(out);
        final String printed = out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.startsWith("<?xml"), printed);
        assertTrue(printed.contains("\n    <child>text</child>"), printed);

        // A malformed parse throws SAXException and leaves the previously parsed document in
        // place, so the root name is still root.
        assertThrows(SAXException.class, () -> slurper.parse("<root><child></root>"));
        assertEquals("root", slurper.getRootName());
    }
}
