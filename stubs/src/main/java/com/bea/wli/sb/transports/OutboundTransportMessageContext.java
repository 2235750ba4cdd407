// Stand-in for the service bus outbound transport message context: holds the response payload.
package com.bea.wli.sb.transports;

import com.bea.wli.sb.sources.XmlObjectSource;

public class OutboundTransportMessageContext {
    private final XmlObjectSource responsePayload;

    public OutboundTransportMessageContext(XmlObjectSource responsePayload) {
        this.responsePayload = responsePayload;
    }

    public XmlObjectSource getResponsePayload() {
        return responsePayload;
    }
}
