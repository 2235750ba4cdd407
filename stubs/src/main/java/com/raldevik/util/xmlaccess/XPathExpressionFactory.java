// Stand-in for the maker's XPath compiler: JAXP XPath with the caller's prefixes.
package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.Namespace;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public final class XPathExpressionFactory {
    private XPathExpressionFactory() {
    }

    /** The compiled expression, or null for a null one. */
    public static XPathExpression create(String xpath, Namespace namespaces) throws TransformerException {
        if (xpath == null)
            return null;
        XPath compiler = XPathFactory.newInstance().newXPath();
        compiler.setNamespaceContext(namespaces);
        try {
            return new XPathExpression(compiler.compile(xpath));
        } catch (XPathExpressionException e) {
            throw new TransformerException("bad XPath " + xpath, e);
        }
    }
}
