package com.raldevik.nanoagent.container.websphere;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Reads the server's configuration files for its class-loader plugin: the variables of a node
 * (variables.xml) and the deployments of an application (deployment.xml).
 */
public class WASConfigParser {

    /**
     * The entries elements of a variables.xml, each with a symbolicName and a value that may name
     * other variables as ${NAME}.
     */
    public static NodeIterator getEnvEntries(InputStream variables) throws Exception {
        return elements(variables, "entries");
    }

    /**
     * The deployedObject elements of a deployment.xml, each with the binariesURL the application is
     * installed at.
     */
    public static NodeIterator getDeployedObjects(InputStream deployment) throws Exception {
        return elements(deployment, "deployedObject");
    }

    private static NodeIterator elements(InputStream in, final String localName) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(in);
        return ((DocumentTraversal) document).createNodeIterator(document.getDocumentElement(), NodeFilter.SHOW_ELEMENT,
                new NodeFilter() {
                    public short acceptNode(Node node) {
                        return localName.equals(node.getLocalName()) ? FILTER_ACCEPT : FILTER_SKIP;
                    }
                }, false);
    }
}
