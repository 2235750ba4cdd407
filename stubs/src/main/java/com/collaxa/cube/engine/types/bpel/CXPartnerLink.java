// Stand-in for the process engine's partner link: holds both roles' services and addresses, binding and conversation.
package com.collaxa.cube.engine.types.bpel;

import javax.xml.namespace.QName;

public class CXPartnerLink {
    private final QName myRoleServiceQName;
    private final String myRoleAddress;
    private final QName partnerRoleServiceQName;
    private final QName partnerRolePortTypeQName;
    private final String partnerRoleAddress;
    private final PartnerLinkBinding partnerLinkBinding;
    private final String conversationId;

    public CXPartnerLink(QName myRoleServiceQName, String myRoleAddress, QName partnerRoleServiceQName,
            QName partnerRolePortTypeQName, String partnerRoleAddress, PartnerLinkBinding partnerLinkBinding,
            String conversationId) {
        this.myRoleServiceQName = myRoleServiceQName;
        this.myRoleAddress = myRoleAddress;
        this.partnerRoleServiceQName = partnerRoleServiceQName;
        this.partnerRolePortTypeQName = partnerRolePortTypeQName;
        this.partnerRoleAddress = partnerRoleAddress;
        this.partnerLinkBinding = partnerLinkBinding;
        this.conversationId = conversationId;
    }

    public QName getMyRoleServiceQName() {
        return myRoleServiceQName;
    }

    public String getMyRoleAddress() {
        return myRoleAddress;
    }

    public QName getPartnerRoleServiceQName() {
        return partnerRoleServiceQName;
    }

    public QName getPartnerRolePortTypeQName() {
        return partnerRolePortTypeQName;
    }

    public String getPartnerRoleAddress() {
        return partnerRoleAddress;
    }

    public PartnerLinkBinding getPartnerLinkBinding() {
        return partnerLinkBinding;
    }

    public String getConversationId() {
        return conversationId;
    }
}
