// Stand-in for the split-join engine's message exchange: holds its partner link and its flow's correlation.
package com.bea.bpel.state.messaging;

import com.bea.bpel.messaging.OpaqueCorrelation;

public class MessageExchange {
    private final PartnerLink partnerLink;
    private final OpaqueCorrelation opaqueCorrelation;

    public MessageExchange(PartnerLink partnerLink, OpaqueCorrelation opaqueCorrelation) {
        this.partnerLink = partnerLink;
        this.opaqueCorrelation = opaqueCorrelation;
    }

    public PartnerLink getPartnerLink() {
        return partnerLink;
    }

    public OpaqueCorrelation getOpaqueCorrelation() {
        return opaqueCorrelation;
    }
}
