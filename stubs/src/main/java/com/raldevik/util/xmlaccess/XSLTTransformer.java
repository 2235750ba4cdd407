// Stand-in for the maker's transformer: a JAXP Transformer writing nodes to text or bytes.
package com.raldevik.util.xmlaccess;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XSLTTransformer {
    private final Transformer transformer;

    XSLTTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    /** A JAXP output property; on and off stand for yes and no. */
    public void setOutputProperty(String name, String value) {
        transformer.setOutputProperty(name, "on".equals(value) ? "yes" : "off".equals(value) ? "no" : value);
    }

    public String transformToString(Node node) throws TransformerException {
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }

    public byte[] transformToBytes(Node node) throws TransformerException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toByteArray();
    }
}
