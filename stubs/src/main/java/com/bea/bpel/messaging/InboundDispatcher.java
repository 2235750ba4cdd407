// Stand-in for the split-join engine's inbound dispatcher: its inbound context holds the correlation.
package com.bea.bpel.messaging;

public class InboundDispatcher {
    public static class InboundContext {
        private final OpaqueCorrelation opaqueCorrelation;

        public InboundContext(OpaqueCorrelation opaqueCorrelation) {
            this.opaqueCorrelation = opaqueCorrelation;
        }

        public OpaqueCorrelation getOpaqueCorrelation() {
            return opaqueCorrelation;
        }
    }
}
