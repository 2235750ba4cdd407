// Stand-in for the maker's parser modes: whether nodes are built as they are visited and whether blank text is dropped.
package com.raldevik.util.xmlaccess;

public class ParserFeatures {
    /** Nodes are built as they are first visited. */
    public static final ParserFeatures AP_INCREMENTAL = new ParserFeatures(true, false);
    /** The whole tree is built while parsing. */
    public static final ParserFeatures AP_COMPLETE = new ParserFeatures(false, false);
    /** As AP_INCREMENTAL, without the text nodes that hold only white space. */
    public static final ParserFeatures AP_IGNORE_WS = new ParserFeatures(true, true);

    final boolean incremental;
    final boolean ignoreWhitespace;

    private ParserFeatures(boolean incremental, boolean ignoreWhitespace) {
        this.incremental = incremental;
        this.ignoreWhitespace = ignoreWhitespace;
    }
}
