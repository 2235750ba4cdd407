// Stand-in for the service bus JMS outbound message context (a type only).
package com.bea.wli.sb.transports.jms;

public class JmsOutboundMessageContext {
}
