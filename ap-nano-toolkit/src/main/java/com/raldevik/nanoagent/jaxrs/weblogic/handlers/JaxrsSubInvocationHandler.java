package com.raldevik.nanoagent.jaxrs.weblogic.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.configuration.Constants;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.java.messages.JavaFaultMessage;
import com.raldevik.nanoagent.java.messages.JavaRequestMessage;
import com.raldevik.nanoagent.java.messages.JavaResponseMessage;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * Handler of the sub-resources a JAX-RS request passes through below its first locator: each is a
 * Java call of a resource object (CLIENT_SERVER), at the depth JAXRS_SUBRESOURCE_KEY gives.
 */
public class JaxrsSubInvocationHandler extends BaseInvocationHandler {

    public JaxrsSubInvocationHandler() {
        init(EndpointGenre.JAXRS, ServiceGenre.WEB_APP);
    }

    @Override
    public void handleRequest(InvocationInfo info) {
        if (info.getOperationName() != null) {
            handleRequestCommon(info);
        }
    }

    /**
     * The relay setting JAXRS-SUB-NONE reports no sub-resource, JAXRS-SUB-FIRST only the first one
     * below the locator the request is reported for (depth 2).
     */
    @Override
    protected boolean relayOnly(InvocationInfo info, AgentConfigurationBase config, CallerDependencyInfo fromCDI) {
        if (relayConfigContains(Constants.JAXRS_SUB_WAVETOP_MODE_NONE, config)) {
            return true;
        }
        return relayConfigContains(Constants.JAXRS_SUB_WAVETOP_MODE_FIRST, config)
                && info.get("JAXRS_SUBRESOURCE_KEY", Integer.valueOf(0)) > 2;
    }

    /**
     * The cleanup action of the request pops the callers of all sub-resources at its end.
     */
    @Override
    protected CallerDependencyInfo removeCDI(InvocationInfo info) {
        return null;
    }

    @Override
    protected PreprocessorContext createRequestPreprocessorContext(InvocationInfo info) {
        PreprocessorContext context = resourceContext(info);
        context.setParams(info.getArguments());
        context.setParamTypes(info.getArgumentTypes());
        info.setDiscoveryIdentifier(context.getRequestPath() + context.getServiceName() + context.getServiceNamespace());
        return context;
    }

    @Override
    protected PreprocessorContext createResponsePreprocessorContext(InvocationInfo info, Object result) {
        PreprocessorContext context = resourceContext(info);
        context.setReturnValue(result);
        return context;
    }

    private PreprocessorContext resourceContext(InvocationInfo info) {
        return getPreprocessorContext(info.getWsdlInterface(), info.getOperationName(), getDetectionMode(info),
                (HostPort) info.getHostPort(), (MessageServiceBase) info.getService());
    }

    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext) {
        return new JavaRequestMessage(requestPContext, configuration(info), getCDI(info), HostPort.getLocalIPAddress(),
                info.interactionId, info.clientInteractionId, getDetectionMode(info));
    }

    @Override
    public void handleResponse(InvocationInfo info, Object result) {
        handleResponseCommon(info, result);
    }

    @Override
    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) {
        IMessageProcessor processor = (IMessageProcessor) info.get(MESSAGE_PROCESSOR_PROPERTY);
        return new JavaResponseMessage((String) info.get(OPERATION_NAME_PROP), (String) info.get(OPERATION_NS_PROP), result,
                epGenre, configuration(info).getExtensionProps(), processor.shouldCollectMessages());
    }

    @Override
    public void handleFault(InvocationInfo info, Throwable fault) {
        handleFaultCommon(info, fault);
    }

    @Override
    protected IResponseMessage createFaultMessage(InvocationInfo info, Object fault) {
        return new JavaFaultMessage((Throwable) fault, epGenre);
    }

    private static AgentConfigurationBase configuration(InvocationInfo info) {
        return ((MessageServiceBase) info.getService()).getAgentConfiguration();
    }

    @Override
    protected boolean canDoThreadedDiscovery(InvocationInfo info, PreprocessorContext pContext,
            IRequestMessage requestMessage, MessageServiceBase service) {
        return true;
    }
}
