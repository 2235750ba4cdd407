// Stand-in for the maker's DOM helpers: finding, creating and reading elements by namespace and local name.
package com.raldevik.util.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DOM {
    private DOM() {
    }

    public static Element getFirstChildElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        return null;
    }

    /** Creates the element; the caller appends it. */
    public static Element createElement(Document doc, String ns, String prefix, String localName) {
        return doc.createElementNS(ns, prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName);
    }

    /** Creates the element and appends it to parent. */
    public static Element createChildElement(Element parent, String ns, String prefix, String localName) {
        return (Element) parent.appendChild(createElement(parent.getOwnerDocument(), ns, prefix, localName));
    }

    public static void addNamespaceAttr(Element element, String prefix, String ns) {
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, ns);
    }

    /** Replaces the content of element with one CDATA section. */
    public static void setCDATA(Element element, String text) {
        while (element.getFirstChild() != null)
            element.removeChild(element.getFirstChild());
        element.appendChild(element.getOwnerDocument().createCDATASection(text));
    }

    /** The first child element named ns:localName, or null. */
    public static Element getChildElement(Element parent, String ns, String localName) {
        List children = getChildElements(parent, ns, localName);
        return children.isEmpty() ? null : (Element) children.get(0);
    }

    public static Node[] getChildren(Element parent, String ns, String localName) {
        return (Node[]) getChildElements(parent, ns, localName).toArray(new Node[0]);
    }

    /** The child elements in namespace ns. */
    public static List getChildElements(Element parent, String ns) {
        return getChildElements(parent, ns, null);
    }

    /** The child elements named ns:localName (any local name when it is null). */
    public static List getChildElements(Element parent, String ns, String localName) {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && sameNs(ns, n.getNamespaceURI())
                    && (localName == null || localName.equals(localName(n))))
                children.add((Element) n);
        }
        return children;
    }

    public static String getText(Node node) {
        return node.getTextContent();
    }

    /** The attribute's value, or null when the element has no such attribute. */
    public static String getAttr(Element element, String ns, String localName) {
        Attr attr = ns == null ? element.getAttributeNode(localName) : element.getAttributeNodeNS(ns, localName);
        return attr == null ? null : attr.getValue();
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static boolean sameNs(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }
}
