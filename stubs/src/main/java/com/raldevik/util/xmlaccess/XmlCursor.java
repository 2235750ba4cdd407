// Stand-in for the maker's cursor over a parsed document, positioned on its root element.
package com.raldevik.util.xmlaccess;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlCursor {
    private final Document document;

    XmlCursor(Document document) {
        this.document = document;
    }

    public Element getElement() {
        return document.getDocumentElement();
    }
}
