// Stand-in for the maker's parsed document: the DOM with the bytes and encoding it was read from.
package com.raldevik.util.xmlaccess;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import com.raldevik.util.xml.Namespace;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentInstance {
    private final Document dom;
    private final String encoding;
    private byte[] source;

    DocumentInstance(Document dom, byte[] source, String encoding) {
        this.dom = dom;
        this.source = source;
        this.encoding = encoding;
    }

    public Document getDOM() {
        return dom;
    }

    public String getEncoding() {
        return encoding;
    }

    /** The bytes read; when there are none (or after invalidate) the DOM as written in its encoding. */
    public synchronized byte[] getSource() {
        if (source == null) {
            try {
                IdentityTransformer transformer = XSLTFactory.newIdentityTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
                source = transformer.transformToBytes(dom);
            } catch (TransformerException e) {
                throw new IllegalStateException("cannot write the document", e);
            }
        }
        return source;
    }

    /** Drops the bytes after the DOM was changed. */
    public synchronized void invalidate() {
        source = null;
    }

    /** The SHA-1 of getSource(), in hex. */
    public String getFingerPrint() {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(getSource()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String transformToString(XSLTTransformer transformer) throws TransformerException {
        return transformer.transformToString(dom);
    }

    /** The nodes the expression selects from context; its prefixes were bound when it was compiled. */
    public XPathResult evaluate(XPathExpression expression, Node context, Namespace namespaces)
            throws TransformerException {
        try {
            return new XPathResult(context, (NodeList) expression.compiled.evaluate(context, XPathConstants.NODESET));
        } catch (XPathExpressionException e) {
            throw new TransformerException(e);
        }
    }
}
