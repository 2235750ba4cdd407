// Stand-in for the split-join engine's inbound dispatcher: starts a flow with a message; its inbound context holds the correlation.
package com.bea.bpel.messaging;

import com.bea.bpel.state.messaging.Message;

public abstract class InboundDispatcher {
    public static class InboundContext {
        private final OpaqueCorrelation opaqueCorrelation;

        public InboundContext(OpaqueCorrelation opaqueCorrelation) {
            this.opaqueCorrelation = opaqueCorrelation;
        }

        public OpaqueCorrelation getOpaqueCorrelation() {
            return opaqueCorrelation;
        }
    }

    public abstract void dispatch(Message message, InboundContext context);
}
