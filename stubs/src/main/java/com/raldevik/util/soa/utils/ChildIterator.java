// Stand-in for the maker's XML data-binding runtime: the element being read and its child elements.
package com.raldevik.util.soa.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChildIterator {
    private final Element element;
    private final List<Element> children = new ArrayList<Element>();

    public ChildIterator(Element element) {
        this.element = element;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                children.add((Element) n);
    }

    public Element getElement() {
        return element;
    }

    public List<Element> getChildren() {
        return children;
    }
}
