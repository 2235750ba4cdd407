// Stand-in for the maker's qualified name: a javax.xml.namespace.QName (value equality) with the maker's accessors.
package com.raldevik.util.xml;

public class QName extends javax.xml.namespace.QName {
    private static final String SOAP11_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** @param namespaceUri null for no namespace */
    public QName(String namespaceUri, String localName) {
        super(namespaceUri, localName);
    }

    private QName(String namespaceUri, String localName, String prefix) {
        super(namespaceUri, localName, prefix);
    }

    public String getLocalname() {
        return getLocalPart();
    }

    /** A SOAP 1.1 fault code such as Server or Client.Authentication, in the envelope namespace with prefix soap. */
    public static QName soapFaultQName(String code) {
        return new QName(SOAP11_ENVELOPE_NS, code, "soap");
    }
}
