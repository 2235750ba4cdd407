// Stand-in for the service bus transport headers: holds the headers set on it.
package com.bea.wli.sb.transports;

import java.util.HashMap;
import java.util.Map;

public class TransportHeaders {
    private final Map<String, Object> headers = new HashMap<String, Object>();

    public void setHeader(String name, Object value) {
        headers.put(name, value);
    }
}
