// Stand-in for the maker's element-name checks used while reading configuration XML.
package com.raldevik.util.xml.deser;

import org.w3c.dom.Element;

public final class DeserializationUtilities {
    private DeserializationUtilities() {
    }

    /**
     * Whether element is ns:localName.
     * @param required throw a DeserializationException instead of answering false
     */
    public static boolean isExpected(Element element, String ns, String localName, boolean required) {
        String local = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
        String elementNs = element.getNamespaceURI() == null ? "" : element.getNamespaceURI();
        boolean expected = local.equals(localName) && elementNs.equals(ns == null ? "" : ns);
        if (!expected && required)
            throw new DeserializationException("expected {" + ns + "}" + localName + ", found " + element.getNodeName());
        return expected;
    }
}
