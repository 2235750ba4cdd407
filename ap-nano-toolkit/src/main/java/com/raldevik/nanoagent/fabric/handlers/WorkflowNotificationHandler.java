package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricMessageCollection;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;

/**
 * A task notification of a human-workflow component. Its request is the task the action collected
 * as text (REQUEST.messageContent), which it collects only when this probe is on and collects
 * messages.
 */
public class WorkflowNotificationHandler extends FabricHandlerBase implements FabricMessageCollection {

    public WorkflowNotificationHandler() {
        super("SOA_WORKFLOW");
    }

    /** Asked before the request: the component's address is known by its composite and target wire only. */
    public boolean isCollectMessage(InvocationInfo info) {
        MessageServiceBase service = getService();
        return service != null && !service.isOff() && service.getAgentConfiguration()
                .collectingMessagesFor(info.get(COMMON.compositeDN) + "/" + info.get(WIRE.targetWireURI));
    }

    @Override
    protected String getRequestPayload(InvocationInfo info) {
        return (String) info.get(REQUEST.messageContent);
    }
}
