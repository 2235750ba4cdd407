package example;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxSequenceHandler;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.tibco.gxml.sa.processor.serialization.impl.SerializerFactory;

/**
 * The process engine's data model on the JDK's DOM: the process data are DOM nodes, names are plain
 * strings, and no namespace is the empty string.
 */
final class BwDom implements GxModel<Node, Node, String, Object>, GxNameBridge<String> {

    /** Parses the text into a document. */
    static Node parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + xml, e);
        }
    }

    /** The first element child; a document's is its root. */
    public Node getFirstChild(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return child;
            }
        }
        return null;
    }

    public Node getFirstChildElementByName(Node parent, String namespaceURI, String localName) {
        String ns = namespaceURI == null ? "" : namespaceURI;
        for (Node child : getChildElements(parent)) {
            if (child.getLocalName().equals(localName) && getNamespaceURI(child).equals(ns)) {
                return child;
            }
        }
        return null;
    }

    public Iterable<Node> getChildElements(Node parent) {
        List<Node> elements = new ArrayList<Node>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                elements.add(child);
            }
        }
        return elements;
    }

    public String getLocalNameAsString(Node node) {
        return node.getLocalName();
    }

    public String getNamespaceURI(Node node) {
        return node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
    }

    public String getStringValue(Node node) {
        return node.getTextContent();
    }

    /** Writes the node's markup, indented and without a declaration, to the serializer's writer. */
    public void stream(Node node, boolean copyNamespaces, boolean copyTypeAnnotations,
            GxSequenceHandler<Node, String, Object> handler) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(node),
                    new StreamResult(((SerializerFactory.Serializer<?, ?, ?>) handler).getWriter()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String symbolize(String name) {
        return name;
    }
}
