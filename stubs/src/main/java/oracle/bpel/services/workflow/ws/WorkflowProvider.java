// Stand-in for the human workflow's web-service provider: a workflow service that answers a SOAP message.
package oracle.bpel.services.workflow.ws;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.webservices.provider.MessageContext;

public interface WorkflowProvider {
    SOAPMessage processMessage(SOAPMessage request, MessageContext context) throws SOAPException;
}
