/*
 * Turns an intercepted SOAPConnection request into a client-side request observation. The
 * operation name and namespace come from the first element inside the SOAP body, and the
 * application protocol comes from the envelope namespace. The full envelope text is attached only
 * when the caller asks for collection.
 */
package com.raldevik.nanoagent.bi.messages;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;

/**
 * Represents a BIP Soap request message sent by the agent to the observation
 * server.
 */
public class SoapRequestMessage extends BasicRequestMessage {

    /**
     * Constructs the request message object.
     *
     * @throws SOAPException 
     */
    public SoapRequestMessage(EndpointGenre genre, String url, SOAPMessage msg, 
            String clientInteractionId, AgentConfigurationBase config, boolean oneway,
            boolean collectMsg) throws SOAPException {

        // Both the message ID and the interaction ID are taken from the agent configuration for
        // this request.
        super(genre, config.getNextMessageId(DetectionMode.CLIENT));
        mode = DetectionMode.CLIENT;

        this.interactionId = config.getNextInteractionId();
        // SoapConnectionHandler passes "" here when no caller dependency info was found.
        this.clientInteractionId = clientInteractionId;

        requestUri = url;
        requestPath = url;
        soapAction = "";
        clientAddress = "none";

        protocol = "HTTP";

        if (msg != null) {
            // the first element in the body names the called operation
            Node methodNode = msg.getSOAPBody().getFirstChild();
            // Whitespace text or other non-element nodes can come before the operation element, so
            // they are skipped.
            while (methodNode != null && !(methodNode instanceof SOAPElement))
                methodNode = methodNode.getNextSibling();

            // A body with no element child fails the whole construction with a RuntimeException.
            if (methodNode == null)
                throw new RuntimeException(
                        "Cannot find soap method in soap request message");

            operationName = methodNode.getLocalName();
            operationNamespace = methodNode.getNamespaceURI();

            String soapNamespace = msg.getSOAPPart().getEnvelope().getNamespaceURI();
            // Only the SOAP 1.1 envelope namespace maps to the SOAP 1.1 protocol name; any other
            // namespace is reported as SOAP1.2.
            if (soapNamespace.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
                applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
            } else {
                applicationProtocol = "SOAP1.2";
            }


        } else {
            // Without a message, the request is recorded as plain XML with the operation
            // "process", and no operation namespace is set here.
            operationName = "process";
            applicationProtocol = "XML";
        }

        reqIsOneway = oneway;
        contentType = "text/xml";

        serviceName = "MTO-UNKNOWN-SERVICE-NAME";
        serviceNamespace = "-";
        
        // SoapHelper.getString returns "" for a null msg, so collecting without a message gives
        // empty content instead of failing.
        if (collectMsg)
            content = new MessageContentBase(SoapHelper.getString(msg));
    }
}
