// Stand-in for the maker's XML data-binding runtime: XML that cannot be read into a data object.
package com.raldevik.util.soa.utils;

public class DeserializationException extends com.raldevik.util.xml.deser.DeserializationException {
    public DeserializationException(String message) {
        super(message);
    }

    public DeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
