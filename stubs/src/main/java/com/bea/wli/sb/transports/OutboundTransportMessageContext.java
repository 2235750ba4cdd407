// Stand-in for the service bus outbound transport message context (a type only).
package com.bea.wli.sb.transports;

public class OutboundTransportMessageContext {
}
