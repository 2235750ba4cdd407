// Stand-in for the maker's Fast Infoset writer: the StAX serializer of the Fast Infoset library, writing to a stream.
package com.raldevik.util.fastinfoset;

import com.sun.xml.fastinfoset.stax.StAXDocumentSerializer;

import java.io.OutputStream;

public class FastInfosetSerializer extends StAXDocumentSerializer {
    public FastInfosetSerializer(OutputStream out) {
        super(out);
    }
}
