// Stand-in for the maker's child walker: the child elements of a parent, one at a time.
package com.raldevik.util.xml.deser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChildIterator {
    private Node next;

    public ChildIterator(Element parent) {
        next = skipToElement(parent.getFirstChild());
    }

    /** The current child element, or null after the last; does not advance. */
    public Element get() {
        return (Element) next;
    }

    public void consume() {
        if (next != null)
            next = skipToElement(next.getNextSibling());
    }

    private static Node skipToElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return n;
    }
}
