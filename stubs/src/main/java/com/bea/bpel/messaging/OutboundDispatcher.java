// Stand-in for the split-join engine's outbound dispatcher: sends a flow's message exchange and takes back its reply or fault.
package com.bea.bpel.messaging;

import com.bea.bpel.state.messaging.Fault;
import com.bea.bpel.state.messaging.Message;
import com.bea.bpel.state.messaging.MessageExchange;

public interface OutboundDispatcher {
    void dispatch(MessageExchange exchange);

    void onResponse(MessageExchange exchange, Message response, Fault fault);
}
