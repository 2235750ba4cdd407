package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWUtils;
import com.raldevik.nanoagent.bw.messages.BWRequestMessage;
import com.raldevik.nanoagent.bw.messages.BWResponseMessage;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.java.messages.JavaFaultMessage;
import com.raldevik.nanoagent.messaging.core.IMessageProcessor;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.logging.Level;

import org.gxml.sa.GxProcessingContext;

/**
 * Shared handler of the process engine's activities. The engine's advice puts the activity's process
 * context, its input and configuration in the invocation info; each handler names the activity's
 * operation and service from them and gives its request XML. The entry activity of a process stays the
 * caller of the activities that follow it until the process ends.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BWBaseHandler extends BaseInvocationHandler {

    /**
     * The endpoint URL of an activity that has its own, else it is built from the service name.
     */
    protected static final String REQUEST_URL = "BW_REQUEST_URL";

    private static final String REQUEST_CONTENT = "BW_REQUEST_CONTENT";

    protected BWBaseHandler(EndpointGenre genre, ServiceGenre serviceGenre) {
        init(genre, serviceGenre);
    }

    /**
     * Sets the detection mode, WSDL interface, operation and service of the activity in info and
     * returns its request XML. An operation left null means the activity is not reported.
     */
    protected abstract String describe(InvocationInfo info, BWAspectContext process, BWInput input,
                                       GxProcessingContext gpc);

    protected void describe(InvocationInfo info, String mode, Class wsdlInterface, String operation,
                            String service) {
        info.setDetectionMode(mode);
        info.setWsdlInterface(wsdlInterface);
        info.setOperationName(operation);
        info.serviceName = service;
        info.serviceNamespace = epGenre.getGenreId() + ":" + service;
    }

    /**
     * The service of an activity that stands for its process, e.g. Shop_Orders.
     */
    protected static String processService(BWAspectContext process) {
        return process.getProjectName() + "_" + process.getProcessName();
    }

    public void handleRequest(InvocationInfo info) {
        BWAspectContext process = (BWAspectContext) info.get(BWConsts.ASPECT_PROCESS_CONTEXT);
        BWInput input = (BWInput) info.get(BWConsts.PROCESS_INPUT);
        String content = describe(info, process, input, input.getContext().getGxProcessingContext());
        if (info.getOperationName() == null) {
            if (handlerLogger.isLoggable(Level.FINEST)) {
                handlerLogger.log(Level.FINEST, "Activity not reported: " + process.getActivityUri());
            }
            return;
        }
        info.put(REQUEST_CONTENT, content);
        handleRequestCommon(info);
    }

    public void handleResponse(InvocationInfo info, Object result) {
        handleResponseCommon(info, result);
    }

    public void handleFault(InvocationInfo info, Throwable exception) {
        handleFaultCommon(info, exception);
    }

    protected IRequestMessage createRequestMessage(InvocationInfo info, PreprocessorContext requestPContext)
            throws Throwable {
        MessageServiceBase service = (MessageServiceBase) info.getService();
        String requestPath = (String) info.get(REQUEST_URL);
        if (requestPath == null) {
            requestPath = Utils.constructEpUrl(epGenre, (HostPort) info.getHostPort(), info.serviceName);
        }
        info.setDiscoveryIdentifier(requestPath);
        return new BWRequestMessage(info, epGenre, service.getAgentConfiguration(), getCDI(info),
                getDetectionMode(info), requestPath, (String) info.get(REQUEST_CONTENT));
    }

    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
        return createResponseMessage(info, ((BWInput) result).getContent(), false);
    }

    /**
     * A reply is wrapped in the operation's response element; a fault is given as it is.
     */
    protected IResponseMessage createResponseMessage(InvocationInfo info, String xml, boolean fault) {
        IMessageProcessor processor = (IMessageProcessor) info.get(MESSAGE_PROCESSOR_PROPERTY);
        if (!fault) {
            xml = BWUtils.wrapAsSoapMessage(xml, info.serviceNamespace, info.operationName + "Response");
        }
        return new BWResponseMessage(epGenre, xml, processor.shouldCollectMessages(), fault);
    }

    protected IResponseMessage createFaultMessage(InvocationInfo info, Object result) throws Throwable {
        return new JavaFaultMessage((Throwable) result, epGenre);
    }

    protected boolean canDoThreadedDiscovery(InvocationInfo info, PreprocessorContext pContext,
                                             IRequestMessage requestMessage, MessageServiceBase service) {
        return true;
    }
}
