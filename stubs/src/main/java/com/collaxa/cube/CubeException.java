// Stand-in for the process engine's failure.
package com.collaxa.cube;

public class CubeException extends Exception {
    public CubeException(String message) {
        super(message);
    }
}
