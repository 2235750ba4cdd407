// Stand-in for the maker's compiled XPath expression.
package com.raldevik.util.xmlaccess;

public class XPathExpression {
    final javax.xml.xpath.XPathExpression compiled;

    XPathExpression(javax.xml.xpath.XPathExpression compiled) {
        this.compiled = compiled;
    }
}
