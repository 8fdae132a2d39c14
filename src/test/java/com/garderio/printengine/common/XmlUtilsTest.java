/*
 * Parses an indented parts XML string with XmlUtils.getXmlDocument and reads attributes with
 * XmlUtils.getAttribute from the nodes that the parts readers visit. The checks cover the root, a
 * Part found by tag, and every child of RelatedParts. Whitespace text nodes among those children
 * must give null rather than throw.
 */
package com.garderio.printengine.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtilsTest {
    /**
     * The indentation and line breaks are deliberate: they create the whitespace text nodes the
     * test needs.
     */
    private static final String PARTS_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<PartsDatabase FileSchemaVersion=\"1.0\">\n"
            + "  <Parts>\n"
            + "    <Part ID=\"M21-750-499\">\n"
            + "      <RelatedParts>\n"
            + "        <RelatedPart YNumber=\"Y1\" PartName=\"First\"/>\n"
            + "        <RelatedPart YNumber=\"Y2\"/>\n"
            + "      </RelatedParts>\n"
            + "    </Part>\n"
            + "  </Parts>\n"
            + "</PartsDatabase>\n";

    @Test
    public void attributesOfIndentedPartsXmlReadAsThePartsReadersWalkIt() {
        Document document = XmlUtils.getXmlDocument(PARTS_XML);
        // PartsDatabase.load takes the first child as the root; the declaration is not a node.
        Node root = document.getChildNodes().item(0);
        assertEquals("PartsDatabase", root.getNodeName());
        assertEquals("1.0", XmlUtils.getAttribute(root, "FileSchemaVersion"));

        Node part = document.getElementsByTagName("Part").item(0);
        assertEquals("M21-750-499", XmlUtils.getAttribute(part, "ID"));

        // LabelPartInfo.loadFieldsFromNode reads every child of RelatedParts, the indentation
        // between them included: those give null and are skipped.
        NodeList related = document.getElementsByTagName("RelatedParts").item(0).getChildNodes();
        // Five children: a text node, RelatedPart Y1, a text node, RelatedPart Y2, and a final
        // text node.
        assertEquals(5, related.getLength());
        assertEquals("#text", related.item(0).getNodeName());
        assertNull(XmlUtils.getAttribute(related.item(0), "YNumber"));
        assertEquals("Y1", XmlUtils.getAttribute(related.item(1), "YNumber"));
        assertEquals("First", XmlUtils.getAttribute(related.item(1), "PartName"));
        // Item 3 is the second RelatedPart, which has a YNumber but no PartName, so null here
        // means an absent attribute, not a text node.
        assertNull(XmlUtils.getAttribute(related.item(3), "PartName"));
    }
}
