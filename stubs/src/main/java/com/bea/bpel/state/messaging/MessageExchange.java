// Stand-in for the split-join engine's message exchange: holds its partner link.
package com.bea.bpel.state.messaging;

public class MessageExchange {
    private final PartnerLink partnerLink;

    public MessageExchange(PartnerLink partnerLink) {
        this.partnerLink = partnerLink;
    }

    public PartnerLink getPartnerLink() {
        return partnerLink;
    }
}
