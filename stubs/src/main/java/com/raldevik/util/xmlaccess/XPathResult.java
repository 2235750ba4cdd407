// Stand-in for the maker's XPath result: the selected nodes, walked with a DOM NodeIterator.
package com.raldevik.util.xmlaccess;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class XPathResult {
    private final Node root;
    private final NodeList nodes;

    XPathResult(Node root, NodeList nodes) {
        this.root = root;
        this.nodes = nodes;
    }

    public NodeIterator asNodeSet() {
        return new NodeIterator() {
            private int next;

            public Node nextNode() {
                return next < nodes.getLength() ? nodes.item(next++) : null;
            }

            public Node previousNode() {
                return next > 0 ? nodes.item(--next) : null;
            }

            public Node getRoot() {
                return root;
            }

            public int getWhatToShow() {
                return NodeFilter.SHOW_ALL;
            }

            public NodeFilter getFilter() {
                return null;
            }

            public boolean getExpandEntityReferences() {
                return true;
            }

            // After detach, nextNode gives null and previousNode still steps back, whereas a DOM
            // NodeIterator throws INVALID_STATE_ERR for both.
            public void detach() {
                next = nodes.getLength();
            }
        };
    }
}
