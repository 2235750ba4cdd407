// Stand-in for the maker's XML data-binding runtime: a data object that cannot be written or copied.
package com.raldevik.util.soa.utils;

public class SerializationException extends Exception {
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
