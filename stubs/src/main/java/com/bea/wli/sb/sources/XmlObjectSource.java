// Stand-in for the service bus XML message source: holds the XML text.
package com.bea.wli.sb.sources;

public class XmlObjectSource extends Source {
    private final String text;

    public XmlObjectSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
