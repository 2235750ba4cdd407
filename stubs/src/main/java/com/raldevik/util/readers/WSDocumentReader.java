// Stand-in for the maker's web-service document reader: the error of a document file that cannot be read.
package com.raldevik.util.readers;

public class WSDocumentReader {
    public static class WSDocumentFileException extends Exception {
        public WSDocumentFileException(String message) {
            super(message);
        }
    }
}
