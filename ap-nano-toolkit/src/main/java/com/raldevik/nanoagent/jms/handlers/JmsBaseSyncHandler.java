/*
 * Handles synchronous JMS traffic along a single path, with no "mark" split. Both the preprocessor
 * context and the request message are built from the requestPath and destinationName entries that
 * processJmsDestination stored in info. The detection mode for both comes from
 * getDetectionMode(info), so the context and the message always agree on it.
 */
package com.raldevik.nanoagent.jms.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jms.messages.JmsRequestMessage;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;

import javax.jms.Message;

public class JmsBaseSyncHandler extends JmsBaseInvocationHandler {

    /**
     * The request URI is built from epGenre and the encoded destination name. The request path is
     * the destination URL that processJmsDestination computed earlier.
     */
    @Override
    protected PreprocessorContext createRequestPreprocessorContext(InvocationInfo info) {
        PreprocessorContext pContext = null;
        MessageServiceBase service = (MessageServiceBase)info.getService();
        String requestPath = (String)info.get("requestPath");
        String destName = (String)info.get("destinationName");
        String requestUri = Utils.constructRequestPath(epGenre, destName);

        pContext = getPreprocessorContext(info.getWsdlInterface(), OPERATION_NAME, info.serviceNamespace, info.serviceName,
            requestPath, requestUri, getDetectionMode(info), (HostPort) info.getHostPort(), service);

        return pContext;
    }

    /**
     * Unlike the async router path, the final flag is always false. The receiver class name is
     * read with the shared RECEIVER_CLASS_NAME key and may be absent for a sender.
     */
    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) throws Throwable {
        MessageServiceBase service = (MessageServiceBase)info.getService();
        Message message = (Message)info.get(MESSAGE_PROP);
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        CallerDependencyInfo caller = getCaller();
        String receiverClassName = (String) info.get(JmsAsyncReceiveHandler.RECEIVER_CLASS_NAME);
        IRequestMessage request = null;

        request = new JmsRequestMessage(
                requestPContext, // preprocessor context
                message,         // message object
                agentConfig,     // agent configuration component
                caller,          // caller to monitor
                receiverClassName, // receiver
            info.interactionId, // interaction id
            info.clientInteractionId,
                getDetectionMode(info),
                false);

        return request;
    }

}
