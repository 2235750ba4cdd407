// Stand-in for the XML processing API's tree model: the node questions the project asks.
package org.gxml.sa;

public interface GxModel<N, A, S, T> {
    N getFirstChild(N node);

    N getFirstChildElementByName(N parent, S namespaceURI, S localName);

    Iterable<N> getChildElements(N parent);

    String getLocalNameAsString(N node);

    S getNamespaceURI(N node);

    String getStringValue(N node);

    void stream(N node, boolean copyNamespaces, boolean copyTypeAnnotations, GxSequenceHandler<A, S, T> handler);
}
