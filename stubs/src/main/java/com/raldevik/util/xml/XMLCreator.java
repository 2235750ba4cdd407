// Stand-in for the maker's XML text builder: writes elements, attributes and text, escaped, into a buffer.
package com.raldevik.util.xml;

import com.raldevik.util.ObjectUtil;

import java.util.ArrayDeque;
import java.util.Deque;

public class XMLCreator {
    /** ObjectUtil.xmlEscape mode that leaves quotes as they are (text content). */
    public static final int ESCAPE_NO_QUOTE = 1;
    private static final int ESCAPE_ALL = 0;

    private final StringBuffer out = new StringBuffer();
    private final Deque<String> open = new ArrayDeque<String>();
    private boolean startTagOpen;

    public XMLCreator() {
        this(false);
    }

    /** @param xmlDeclaration whether the text starts with an XML declaration */
    public XMLCreator(boolean xmlDeclaration) {
        reset(xmlDeclaration);
    }

    /** The second flag changes nothing in the text written here. */
    public XMLCreator(boolean xmlDeclaration, boolean unused) {
        this(xmlDeclaration);
    }

    /** Drops everything written so far. */
    public void reset(boolean xmlDeclaration) {
        out.setLength(0);
        open.clear();
        startTagOpen = false;
        if (xmlDeclaration)
            out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /** @param qname the element's name as written, with its prefix if it has one */
    public void beginElement(String qname) {
        closeStartTag();
        out.append('<').append(qname);
        open.push(qname);
        startTagOpen = true;
    }

    public void beginElement(XMLElm element) {
        beginElement(element.qname);
    }

    public void beginElementWithPrefix(String prefix, String localName) {
        beginElement(prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName);
    }

    public void endElement() {
        String qname = open.pop();
        if (startTagOpen)
            out.append("/>");
        else
            out.append("</").append(qname).append('>');
        startTagOpen = false;
    }

    /** An attribute of the element begun last; allowed only before its content. */
    public void addAttr(String name, String value) {
        if (!startTagOpen)
            throw new IllegalStateException("attribute " + name + " outside a start tag");
        out.append(' ').append(name).append("=\"");
        ObjectUtil.xmlEscape(out, value, ESCAPE_ALL);
        out.append('"');
    }

    public void addNamespaceAttr(String prefix, String uri) {
        addAttr(prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, uri);
    }

    public void writeText(String text) {
        closeStartTag();
        ObjectUtil.xmlEscape(out, text, ESCAPE_NO_QUOTE);
    }

    /** Text that is already XML, such as another creator's output. */
    public void writeRaw(String xml) {
        closeStartTag();
        out.append(xml);
    }

    public void writeCDATA(String text) {
        closeStartTag();
        if (text != null)
            out.append("<![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
    }

    /** An element whose text is the qualified name value, declaring the prefix of value on it. */
    public void writeQNameElement(String elementName, String elementNs, QName value) {
        beginElement(elementName);
        if (elementNs != null)
            addNamespaceAttr(null, elementNs);
        String prefix = value.getPrefix();
        if (value.getNamespaceURI().length() > 0) {
            if (prefix.length() == 0)
                prefix = "ns";
            addNamespaceAttr(prefix, value.getNamespaceURI());
        }
        writeText(prefix.length() == 0 ? value.getLocalPart() : prefix + ":" + value.getLocalPart());
        endElement();
    }

    private void closeStartTag() {
        if (startTagOpen)
            out.append('>');
        startTagOpen = false;
    }

    public String toString() {
        return out.toString();
    }

    /** An element named ahead of writing, begun with beginElement(XMLElm). */
    public static class XMLElm {
        final String qname;

        public XMLElm(String qname) {
            this.qname = qname;
        }
    }
}
