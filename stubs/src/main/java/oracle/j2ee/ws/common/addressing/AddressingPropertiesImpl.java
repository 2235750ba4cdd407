// Stand-in for the web-service runtime's addressing properties: holds message id, relates-to, reply-to and fault-to.
package oracle.j2ee.ws.common.addressing;

import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;

public class AddressingPropertiesImpl implements AddressingProperties {
    private final AttributedURI messageID;
    private final AttributedURI[] relatesTo;
    private final AttributedURI replyTo;
    private final AttributedURI faultTo;

    public AddressingPropertiesImpl(AttributedURI messageID, AttributedURI[] relatesTo, AttributedURI replyTo,
            AttributedURI faultTo) {
        this.messageID = messageID;
        this.relatesTo = relatesTo;
        this.replyTo = replyTo;
        this.faultTo = faultTo;
    }

    public AttributedURI getMessageID() {
        return messageID;
    }

    public AttributedURI[] getRelatesTo() {
        return relatesTo;
    }

    public AttributedURI getReplyTo() {
        return replyTo;
    }

    public AttributedURI getFaultTo() {
        return faultTo;
    }
}
