/*
 * Three identity-compared constants naming how discovery is handled; ExtendedPreprocessorContext
 * starts with IGNORE and offers a setter for SEND or NOT_SEND.
 */
package com.raldevik.nanoagent.preprocessors;

public class DiscoveryProcessing {
    public static final DiscoveryProcessing SEND = new DiscoveryProcessing("SEND");
    public static final DiscoveryProcessing NOT_SEND = new DiscoveryProcessing("NOT_SEND");
    public static final DiscoveryProcessing IGNORE = new DiscoveryProcessing("IGNORE");

    private final String myName;

    private DiscoveryProcessing(String name) {
        myName = name;
    }

    public String toString() {
        return myName;
    }
}
