/*
 * Builds the request message recorded for an intercepted service call. The message id comes from
 * the configuration for the given detection mode. The protocol and ECID handling depend on whether
 * Tuxedo is calling, while the SOAP 1.1 binding and POST method are always fixed. A synthetic SOAP
 * body is built from the operation name, its namespace and the ECID only when message collection
 * is enabled. Order matters here: the ECID header has to be added before the body reads it back.
 */
package com.raldevik.nanoagent.wtc.message;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.nanoagent.wtc.utils.WtcMessageUtils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

public class WtcRequestMessage extends BasicRequestMessage {
    public static final String TUXEDO_PROTOCOL_NAME = "ATMI";

    /**
     * Public constructor.  This Message is essentially a RequestMessage but there are
     * certain other things that get set in the constructor for this type of message.  The
     * InvocationInfo is a struct-like holder of the info about the service method call, and the
     * rest of the parameters are used for various things along the way.
     */
    public WtcRequestMessage(final InvocationInfo invocationInfo,
                              final EndpointGenre genre,
                              final AgentConfigurationBase configuration,
                              final CallerDependencyInfo callerDependencyInfo,
                              final String clientAddress,
                              final String interactionId,
                              final String clientInteractionId,
                              final DetectionMode mode,
                              final String requestPath,
                              final String requestUri,
                              final boolean isTuxedoCalling) {
        // The configuration must be non-null. The next id is drawn separately for each detection
        // mode.
        super(genre, configuration.getNextMessageId(mode));

        // Populate the MessageInfo.
        final String operationName = invocationInfo.operationName;
        final String serviceName = invocationInfo.serviceName;
        final String serviceNamespace = invocationInfo.serviceNamespace;
        final String operationNamespace = invocationInfo.operationNamespace;

        this.clientAddress = clientAddress;
        contentType = "text/xml";

        // Tuxedo calls get the "ATMI" protocol and may carry an ECID under the key "ECID" in the
        // invocation info. Other calls get a generic protocol name, and no ECID is added here.
        if (isTuxedoCalling) {
            protocol = TUXEDO_PROTOCOL_NAME;

            // insert the ECID from the invocation info, if present
            if (null != invocationInfo.get("ECID")) {
                // The cast assumes the stored value is a String. Any other type throws
                // ClassCastException.
                final String ecid = (String) invocationInfo.get("ECID");
                addECIDHeader(ecid);
            }
        } else {
             protocol = "RaldeVikObservedMessage";
        }
        applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
        method = WebMethod.POST;
        this.requestPath = requestPath;
        this.requestUri = requestUri;
        // This must run before shouldCollectMessages() is checked below, because that check reads
        // the decision made here.
        setShouldCollectMessages(configuration, callerDependencyInfo);

        if (shouldCollectMessages()) {
            // The ECID added above appears in the body. For example, operation "getQuote",
            // namespace "urn:q" and ECID "abc" give <ns1:getQuote xmlns:ns1="urn:q"> with
            // <ECID>abc</ECID> inside. MessageFormat writes a null ECID as the text "null".
            String content = WtcMessageUtils.generateSoapBody(operationName,
                                                               operationNamespace, getECIDHeader());
            content = Utils.resolveJdkBug(content);
            this.content = new MessageContentBase(content);
        }

        // The soapify header is set to "true" whether or not content was collected.
        addMessageHeader("ap:soapify", Boolean.TRUE.toString());
        this.mode = mode;
        this.operationName = operationName;
        this.operationNamespace = operationNamespace;
        this.serviceName = serviceName;
        this.serviceNamespace = serviceNamespace;
        this.interactionId = interactionId;
        this.clientInteractionId = clientInteractionId;
        // The SOAP action is always empty for these messages.
        soapAction = "";
    }
}
