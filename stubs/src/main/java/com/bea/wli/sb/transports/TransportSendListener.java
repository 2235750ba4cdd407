// Stand-in for the service bus transport send listener (a type only).
package com.bea.wli.sb.transports;

public interface TransportSendListener {
}
