// Stand-in for the maker's document factory: namespace-aware JAXP parsing into DocumentInstance.
package com.raldevik.util.xmlaccess;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class DocumentInstanceFactory {
    private DocumentInstanceFactory() {
    }

    /** @param validate whether the parser validates against the document's DTD */
    public static DocumentInstance create(String xml, boolean validate) throws SAXException, IOException {
        return create(xml, validate, null);
    }

    public static DocumentInstance create(String xml, boolean validate, ParserFeatures features)
            throws SAXException, IOException {
        return create(xml.getBytes(StandardCharsets.UTF_8), "UTF-8", validate, features);
    }

    /** @param encoding null to take it from the bytes */
    public static DocumentInstance create(byte[] data, String encoding, boolean validate, ParserFeatures features)
            throws SAXException, IOException {
        InputSource in = new InputSource(new ByteArrayInputStream(data));
        in.setEncoding(encoding);
        Document doc = parse(in, validate, features);
        return new DocumentInstance(doc, data, encoding != null ? encoding : encodingOf(doc));
    }

    public static DocumentInstance create(InputSource in, String encoding, boolean validate, ParserFeatures features)
            throws SAXException, IOException {
        if (encoding != null)
            in.setEncoding(encoding);
        Document doc = parse(in, validate, features);
        return new DocumentInstance(doc, null, encoding != null ? encoding : encodingOf(doc));
    }

    public static DocumentInstance create(InputStream in, boolean validate, ParserFeatures features)
            throws SAXException, IOException {
        return create(in.readAllBytes(), null, validate, features);
    }

    public static DocumentInstance create(Document doc, boolean validate) {
        return new DocumentInstance(doc, null, encodingOf(doc));
    }

    public static Document newDocument(ParserFeatures features) {
        return builder(false, features).newDocument();
    }

    public static XmlCursor createXmlCursor(InputSource in, ParserFeatures features) throws SAXException, IOException {
        return new XmlCursor(parse(in, false, features));
    }

    private static DocumentBuilder builder(boolean validate, ParserFeatures features) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(validate);
        try {
            factory.setFeature("http://apache.org/xml/features/dom/defer-node-expansion",
                    features == null || features.incremental);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler() {
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            return builder;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("no JAXP parser", e);
        }
    }

    private static Document parse(InputSource in, boolean validate, ParserFeatures features)
            throws SAXException, IOException {
        Document doc = builder(validate, features).parse(in);
        if (features != null && features.ignoreWhitespace)
            dropBlankText(doc);
        return doc;
    }

    private static void dropBlankText(Node node) {
        for (Node n = node.getFirstChild(), next; n != null; n = next) {
            next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().isBlank())
                node.removeChild(n);
            else
                dropBlankText(n);
        }
    }

    private static String encodingOf(Document doc) {
        return doc.getXmlEncoding() != null ? doc.getXmlEncoding()
                : doc.getInputEncoding() != null ? doc.getInputEncoding() : "UTF-8";
    }
}
