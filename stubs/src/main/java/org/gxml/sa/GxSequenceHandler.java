// Stand-in for the XML processing API's event handler: the document events the project sends.
package org.gxml.sa;

public interface GxSequenceHandler<A, S, T> {
    void startDocument(String documentURI);

    void endDocument();
}
