/*
 * Checked exception reporting that WSDL text could not be fetched, optionally carrying the
 * underlying cause.
 */
package com.raldevik.nanoagent.jaxrpc;

public final class WSDLFetchException extends Exception {
    public WSDLFetchException(String message) {
        super(message);
    }
    public WSDLFetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
