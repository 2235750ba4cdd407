// Stand-in for the maker's error for XML that does not fit what is expected.
package com.raldevik.util.xml.deser;

public class DeserializationException extends RuntimeException {
    public DeserializationException(String message) {
        super(message);
    }

    public DeserializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
