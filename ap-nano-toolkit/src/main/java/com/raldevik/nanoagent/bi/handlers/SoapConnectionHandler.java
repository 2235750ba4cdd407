package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bi.messages.SoapRequestMessage;
import com.raldevik.nanoagent.bi.messages.SoapResponseMessage;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import javax.xml.soap.SOAPMessage;

/**
 * This handler is responsible for detection of requests/responses seen
 * by a JAX-WS SOAPConnection client.
 */
public class SoapConnectionHandler extends BaseInvocationHandler {

    /**
     * Every message this handler produces reports the JAXWS endpoint genre and the WEB_SERVICE
     * service genre.
     */
    public SoapConnectionHandler() {
        init(EndpointGenre.JAXWS, ServiceGenre.WEB_SERVICE);
    }

    @Override
    public void handleRequest(InvocationInfo info) {
        super.handleRequestCommon(info);
    }

    @Override
    public void handleResponse(InvocationInfo info, Object result) {
        super.handleResponseCommon(info, result);
    }

    @Override
    public void handleFault(InvocationInfo info, Throwable exception) {
        super.handleFaultCommon(info, exception);
    }

    /**
     * Creates the request message from the intercepted SOAP message and
     * target URL, using the config found at the info's service.
     *
     * @param info          The info object passed in from the pre hook call. Use this to
     *                      find the hook args that you want the create the message Object
     *                      from.
     * @param requestPContext the preprocessor context of the request
     * @return The request message Object
     * @throws Throwable
     */
    @Override
    protected IRequestMessage createRequestMessage(InvocationInfo info,
                                                   PreprocessorContext requestPContext)
            throws Throwable {
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase config = service.getAgentConfiguration();

        // The hook arguments are positional: index 0 must be the SOAPMessage and index 1 the
        // target URL as a String. Any other types fail with a ClassCastException.
        SOAPMessage msg = (SOAPMessage) info.getArguments()[0];
        String url = (String) info.getArguments()[1];

        CallerDependencyInfo from = getCDI(info);
        // Without caller dependency info the client interaction id is the empty string, never
        // null.
        String clientInteractionId = (from != null) ? from.getInteractionId()
                : "";

        return new SoapRequestMessage(EndpointGenre.JAXWS, url, msg,
                clientInteractionId, config, info.isOneWay,
                isCollectingMsgs(info, url));
    }

    /**
     * Creates the response message from the returned SOAP message, using the
     * config found at the info's service.
     *
     * @param info   The info object passed in from the pre hook call. Use this to find
     *               the hook args that you want the create the message Object from.
     * @param result The returned SOAP message
     * @return The response message Object
     * @throws Throwable
     */
    @Override
    protected IResponseMessage createResponseMessage(InvocationInfo info,
                                                     Object result) throws Throwable {
        MessageServiceBase service = (MessageServiceBase) info.getService();
        AgentConfigurationBase config = service.getAgentConfiguration();

        // A null result is passed through; SoapHelper then turns it into empty content.
        SOAPMessage msg = (SOAPMessage) result;

        // The URL is taken from the request arguments, so the response is tied to the same address
        // as the request.
        String url = (String) info.getArguments()[1];

        // This always builds a non-fault response; faults take the handleFault path instead.
        return new SoapResponseMessage(EndpointGenre.JAXWS, false, url, msg,
                config, isCollectingMsgs(info, url));
    }

    /**
     * Determines whether we should collect messages form the
     * client-intercepted values of this handler or not.
     *
     * @param info the InvocationInfo
     * @param address the address of the called endpoint
     * @return true if we are collecting messages, false otherwise
     */
    @Override
    public boolean isCollectingMsgs(InvocationInfo info, String address) {
        // In CLIENT mode the caller's own config decides, checked against the caller's endpoint
        // location. The called address is ignored here.
        if (getDetectionMode(info) == DetectionMode.CLIENT) {
            CallerDependencyInfo from = getCDI(info);
            if (from != null) {
                Object fromConfigObj = from.getConfig();
                AgentConfigurationBase fromConfig = null;
                // A config object of any other type counts as not collecting.
                if (fromConfigObj != null
                        && fromConfigObj instanceof AgentConfigurationBase)
                    fromConfig = (AgentConfigurationBase) fromConfigObj;
                if (fromConfig != null
                        && fromConfig.collectingMessagesFor(from
                        .getEndpointLocation()))
                    return true;
            }
            // No caller info, or a caller that is not collecting, means no content is captured.
            return false;

        } else {
            // get the config from the info's service
            MessageServiceBase service = (MessageServiceBase) info.getService();
            AgentConfigurationBase agentConfig = service
                    .getAgentConfiguration();
            // Outside CLIENT mode the service's own config decides for the called address.
            return agentConfig.collectingMessagesFor(address);
        }
    }
}
