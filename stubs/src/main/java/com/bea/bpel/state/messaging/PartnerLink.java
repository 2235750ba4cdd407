// Stand-in for the split-join engine's partner link: holds its partner role.
package com.bea.bpel.state.messaging;

public class PartnerLink {
    private final Object partnerRole;

    public PartnerLink(Object partnerRole) {
        this.partnerRole = partnerRole;
    }

    public Object getPartnerRole() {
        return partnerRole;
    }
}
