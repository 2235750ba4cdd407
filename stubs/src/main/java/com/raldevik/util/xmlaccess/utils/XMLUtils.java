// Stand-in for the maker's XML helpers: in-scope namespaces and element text.
package com.raldevik.util.xmlaccess.utils;

import com.raldevik.util.xmlaccess.NamespaceResolver;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class XMLUtils {
    private XMLUtils() {
    }

    /** The prefixed namespaces in scope at element (the nearest declaration of each prefix), with its own prefix. */
    public static NamespaceResolver getNamespacesForElement(Element element) {
        Map<String, String> mappings = new LinkedHashMap<String, String>();
        if (element.getPrefix() != null)
            mappings.put(element.getPrefix(), element.getNamespaceURI());
        for (Node n = element; n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())
                        && XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getPrefix()) && !mappings.containsKey(attr.getLocalName()))
                    mappings.put(attr.getLocalName(), attr.getValue());
            }
        }
        return new NamespaceResolver(mappings);
    }

    public static String getNodeString(Element element) {
        return element.getTextContent();
    }
}
