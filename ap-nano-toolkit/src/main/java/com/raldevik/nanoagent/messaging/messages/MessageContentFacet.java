/*
 * Defines two named constants, BYTES and DOC, that MessageContentBase.hasFacet compares by
 * identity; the private constructor permits no others.
 */
package com.raldevik.nanoagent.messaging.messages;

public class MessageContentFacet {

    public static final MessageContentFacet BYTES = new MessageContentFacet("BYTES");
    public static final MessageContentFacet DOC = new MessageContentFacet("DOC");

    private final String facet;

    private MessageContentFacet(String name) {
        facet = name;
    }

    public String toString() {
        return facet;
    }
}
