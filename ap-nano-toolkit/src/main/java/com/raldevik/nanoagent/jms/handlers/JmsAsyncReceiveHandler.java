/*
 * Builds the preprocessor context and request message for an asynchronous JMS receive, choosing
 * one of two paths by whether the invocation info holds a "mark" entry. Without a mark the call is
 * treated as server-side queue or topic traffic: the queue URI may be registered as a dependency
 * endpoint, and the port is named after the destination. With a mark the receiver class is treated
 * as a client-server router. Port, port type and binding are named after the receiver class, and a
 * WSDL creator is stored in the context's discovery properties. doDiscovery later reads that
 * creator, so only the marked path leads to discovery. Responses are always an empty
 * JmsResponseMessage.
 */
package com.raldevik.nanoagent.jms.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jms.messages.JmsRequestMessage;
import com.raldevik.nanoagent.jms.messages.JmsResponseMessage;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.ExtendedPreprocessorContext;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wsdl.WsdlCreator;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.jms.Message;

public final class JmsAsyncReceiveHandler extends JmsBaseReceiveHandler {

    @Override
    protected PreprocessorContext createRequestPreprocessorContext(InvocationInfo info) {
        String receiverClassName = (String)info.get(RECEIVER_CLASS_NAME);
        Message message = (Message)info.get(MESSAGE_PROP);
        MessageServiceBase service = (MessageServiceBase)info.getService();
        String requestPath = (String)info.get("requestPath");
        String destName = (String)info.get("destinationName");
        String implName = Utils.stripPackage(receiverClassName);
        String ifaceName = implName + "PortType";
        String receiverUri = getJmsEpUrl(implName + "Service", (HostPort) info.getHostPort());
        Object mark = info.get("mark");
        PreprocessorContext pContext = null;

        // This is the queue/topic path. The destination URL is the request path, and detection is
        // SERVER only.
        if (null == mark) {
            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "creating the pre-process context for the queue/topic");

            String requestUri = Utils.constructRequestPath(epGenre, destName);

            // The endpoint registration runs before the context is built. It adds the queue URI
            // only when no endpoint exists for it yet and outbound collection is on for the
            // receiver URI.
            ensureDependencyModeConfig(service.getAgentConfiguration(), requestPath, receiverUri);

            pContext = getPreprocessorContext(info.getWsdlInterface(), OPERATION_NAME, info.serviceNamespace, info.serviceName,
                requestPath, requestUri, DetectionMode.SERVER, (HostPort) info.getHostPort(), service);

            pContext.setPortName(destName);
            pContext.setPortTypeName(ifaceName);
        }
        else {
            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "creating the pre-process context for the message async receiver");

            // Here the request URI is built from the service name that processJmsDestination
            // derived, not from the raw destination name.
            String requestUri = Utils.constructRequestPath(epGenre, info.serviceName);

            // In the router path the receiver's own URI replaces the destination path, and
            // detection is CLIENT_SERVER.
            pContext = getPreprocessorContext(info.getWsdlInterface(), OPERATION_NAME, info.serviceNamespace, info.serviceName,
                    receiverUri, requestUri, DetectionMode.CLIENT_SERVER, (HostPort)info.getHostPort(), service);

            pContext.setPortName(implName + "Port");
            pContext.setPortTypeName(ifaceName);
            pContext.setBindingName(implName + "Binding");

            // now the WSDL creator

            WsdlCreator routerWSDLcreator = getWsdlCreator(pContext, destName, requestPath);

            // now the properties

            Map properties = new HashMap();
            // The creator is stored under WSDL_CREATOR, which is the key doDiscovery looks up. The
            // cast on the next step expects getPreprocessorContext to return an
            // ExtendedPreprocessorContext.
            properties.put(WSDL_CREATOR, routerWSDLcreator);

            ((ExtendedPreprocessorContext)pContext).addDiscoveryProperties(properties);
        }

        return pContext;
    }

    /**
     * A creator is found only for contexts built on the marked path. The namespace suffix is the
     * receiver's full class name, and the service name is the stripped class name plus "Service".
     */
    @Override
    protected void doDiscovery(PreprocessorContext requestPreprocessorContext, MessageServiceBase service, InvocationInfo info) {
        WsdlCreator routerWSDLcreator = (WsdlCreator) ((ExtendedPreprocessorContext)requestPreprocessorContext).getDiscoveryProperties().get(WSDL_CREATOR);

        // only the async receiver path registers a WSDL creator
        if (null == routerWSDLcreator)
            return;

        Class clazz = requestPreprocessorContext.getClazz();
        String namespaceSuffix = clazz.getName();
        String serviceName = Utils.stripPackage(clazz) + "Service";

        doDiscovery(requestPreprocessorContext, clazz, namespaceSuffix, serviceName,
                requestPreprocessorContext.getHostPort(), true, service, null, null, routerWSDLcreator);
    }

    /**
     * Both branches pass the same arguments apart from the detection mode and the final flag. The
     * flag is false for queue/topic traffic and true for the router receiver, matching the split
     * in the context method.
     */
    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) throws Throwable {
        MessageServiceBase service = (MessageServiceBase)info.getService();
        Message message = (Message)info.get(MESSAGE_PROP);
        AgentConfigurationBase agentConfig = service.getAgentConfiguration();
        CallerDependencyInfo caller = getCaller();
        String receiverClassName = (String) info.get(RECEIVER_CLASS_NAME);
        Object mark = info.get("mark");
        IRequestMessage request = null;

        if (null == mark) {
            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "creating request message for the queue/topic");

            request = new JmsRequestMessage(
                    requestPContext, // preprocessor context
                    message,         // message object
                    agentConfig,     // agent configuration component
                    caller,          // caller to monitor
                    receiverClassName, // receiver
                    info.interactionId, // interaction id
                    info.clientInteractionId,
                    DetectionMode.SERVER, false);
        }
        else {
            if (handlerLogger.isLoggable(Level.FINEST))
                handlerLogger.log(Level.FINEST, "creating the request message context for the message async receiver");

            request = new JmsRequestMessage(
                    requestPContext, // preprocessor context
                    message,         // message object
                    agentConfig,     // agent configuration component
                    caller,          // caller to monitor
                    receiverClassName, // receiver
                    info.interactionId, // interaction id
                    info.clientInteractionId,
                    DetectionMode.CLIENT_SERVER, true);
        }

        return request;
    }

    /**
     * The invocation result is ignored, so the response carries no payload.
     */
    @Override
    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) {
        return new JmsResponseMessage();
    }

}
