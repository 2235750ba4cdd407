// Stand-in for the XML parser's element: holds the markup it is given and prints it.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class XMLElement {
    private final String markup;

    public XMLElement(String markup) {
        this.markup = markup;
    }

    public void print(Writer out) throws IOException {
        out.write(markup);
    }

    public void print(OutputStream out, String encoding) throws IOException {
        out.write(markup.getBytes(encoding));
    }
}
