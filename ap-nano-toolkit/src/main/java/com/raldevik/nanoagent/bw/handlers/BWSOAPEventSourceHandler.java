package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWJMSUtils;
import com.raldevik.nanoagent.bw.bootstrap.BWSOAPUtils;
import com.raldevik.nanoagent.bw.bootstrap.BWUtils;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.tibco.bw.plugin.config.ConfigProps;

import org.gxml.sa.GxProcessingContext;

/**
 * A SOAP event source that got a request: the operation of the configured service is served at the
 * service's URL, or at its JMS destination for SOAP over JMS. The body is the SOAP body's part; a reply
 * that is a fault is reported as a fault with the fault's XML. The subclasses report the other SOAP
 * activities, served or called, the same way.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWSOAPEventSourceHandler extends BWBaseHandler {

    private final String mode;

    public BWSOAPEventSourceHandler() {
        this(InvocationInfo.SERVER);
    }

    protected BWSOAPEventSourceHandler(String mode) {
        super(EndpointGenre.BW_SOAP, ServiceGenre.WEB_SERVICE);
        this.mode = mode;
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        String serviceName = (String) info.get(BWConsts.SERVICE_NAME);
        describe(info, mode, null, (String) info.get(BWConsts.OPERATION_NAME),
                BWSOAPUtils.vadlidateStringForService(serviceName));
        info.serviceNamespace = (String) info.get(BWConsts.SERVICE_NAMESPACE);
        info.put(REQUEST_URL, Boolean.TRUE.equals(info.get(BWConsts.IS_SOAP_OVER_JMS))
                ? BWSOAPUtils.getServiceURIForSoapOverJms(BWJMSUtils.getJMSURL((ConfigProps) info.get(BWConsts.JMS_URL)),
                        serviceName, (String) info.get(BWConsts.JMS_DESTINAMTION_NAME))
                : info.get(BWConsts.SERVICE_URL));
        return BWSOAPUtils.getSOAPInput(input.getInput(), gpc);
    }

    protected IResponseMessage createResponseMessage(InvocationInfo info, Object result) throws Throwable {
        BWInput output = (BWInput) result;
        GxProcessingContext gpc = output.getContext().getGxProcessingContext();
        if (Boolean.TRUE.equals(info.get(BWConsts.IS_FAULT_MESSAGE))) {
            return createResponseMessage(info, BWSOAPUtils.getSOAPFaultOutput(output.getInput(), gpc), true);
        }
        return createResponseMessage(info, BWSOAPUtils.getSOAPOutput(output.getInput(), gpc), false);
    }

    /**
     * The service's own WSDL, where the engine has given it; none is made from an interface.
     */
    protected void doDiscovery(InvocationInfo info, IRequestMessage requestMessage, MessageServiceBase service)
            throws Throwable {
        String wsdlText = BWUtils.getWsdl((String) info.get(BWConsts.SERVICE_URL));
        if (wsdlText != null) {
            doDiscovery(info, requestMessage, service, null, null, null, null, wsdlText, true, null, null, null, null,
                    null);
        }
    }
}
