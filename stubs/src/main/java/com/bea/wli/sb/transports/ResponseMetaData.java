// Stand-in for the service bus response metadata: holds its transport headers.
package com.bea.wli.sb.transports;

public class ResponseMetaData {
    private final TransportHeaders headers = new TransportHeaders();

    public TransportHeaders getHeaders() {
        return headers;
    }
}
