// Stand-in for the process engine's client-side fault.
package com.oracle.bpel.client;

public class BPELFault extends Exception {
    public BPELFault(String message) {
        super(message);
    }
}
