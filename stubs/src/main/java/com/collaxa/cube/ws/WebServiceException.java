// Stand-in for the process engine's web service failure.
package com.collaxa.cube.ws;

public class WebServiceException extends Exception {
    public WebServiceException(String message) {
        super(message);
    }
}
