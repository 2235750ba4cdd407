// Stand-in for the process engine's delivery service: posts a message to an operation of a process.
package com.collaxa.cube.engine.delivery;

import com.oracle.bpel.client.NormalizedMessage;

import java.util.Map;

public interface DeliveryService {
    void post(String domain, String processId, String operation, Map properties, NormalizedMessage message)
            throws Exception;
}
