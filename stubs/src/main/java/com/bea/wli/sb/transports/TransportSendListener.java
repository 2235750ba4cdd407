// Stand-in for the service bus transport send listener: told of an outbound request's response or error.
package com.bea.wli.sb.transports;

public interface TransportSendListener {
    void onReceiveResponse(OutboundTransportMessageContext context);

    void onError(OutboundTransportMessageContext context, String errorCode, String errorMessage);
}
