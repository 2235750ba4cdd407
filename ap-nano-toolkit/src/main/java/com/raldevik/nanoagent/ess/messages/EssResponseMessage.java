/*
 * Builds the observed-message response record for a scheduler job call from the invocation alone,
 * reaching the agent configuration through the invocation's service. It sets the fault flag and a
 * 500 or 200 status and copies the ECID header. If collection is enabled for the endpoint address,
 * the operation is not jobExecutionSummary and the detection mode is not CLIENT, it renders either
 * a SOAP fault or an RPC response element as UTF-8 content. A collected jobExecutionSummary gets
 * empty content.
 */
package com.raldevik.nanoagent.ess.messages;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.ess.handlers.EssHandler;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.messages.BasicResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

/**
 * This class is used to construct the SOAP message for ESS responses. 
 * The Observed Message contains Raldevik Reporting system related 
 * data for ESS.
 *
 */
public class EssResponseMessage extends BasicResponseMessage {
	 protected final static Logger logger = 
		    	 Trace.getLogger(Trace.FunctionalArea.HANDLER,
		        	               EndpointGenre.ESS_JAVA_JOB.getShortGenreId());
	
	/**
	 * <p>
	 * Creates a EssResponseMessage using the InvocationInfo.
	 * </p>
	 **/	
	
	public EssResponseMessage(InvocationInfo info) throws UnsupportedEncodingException{
		super(EndpointGenre.ESS_JAVA_JOB);
		String op;
		MessageServiceBase svcBase = (MessageServiceBase)info.getService();
		AgentConfigurationBase config = svcBase.getAgentConfiguration();		
		serviceName = info.serviceName;
		String responseStatus;
		String endpointAddress = null;
		String operationName = info.operationName;
		
		// submit reads the logical endpoint address, and every other operation reads the plain
		// one. The chosen address decides collection below.
		if (operationName.equals("submit")) {
			endpointAddress = (String)info.get("LOGICAL_ENDPOINT_ADDRESS");
		} else {
			endpointAddress =  (String) info.get("ENDPOINT_ADDRESS");
		}
		
		Boolean isFault = (Boolean)info.get("IS_FAULT");
		// A missing IS_FAULT counts as success, giving status 200.
		if (isFault == null) {
			isFault = false;
		}
		super.setIsFault(isFault);
		
		if (isFault) {
			this.setResponseStatus("500");		
		} else {
			this.setResponseStatus("200");
		}
		
		
		String ecid = (String)info.get("ECID");
		super.addECIDHeader(ecid);
		
		boolean shouldCollectMessages = false;
		shouldCollectMessages = config.collectingMessagesFor(endpointAddress);
		
		// In CLIENT mode no content is set for other operations. A CLIENT-mode jobExecutionSummary
		// still reaches the else-if and gets empty content.
		if (shouldCollectMessages && !operationName.equals("jobExecutionSummary") && !info.getDetectionMode().equals("CLIENT")) {
			StringWriter messageContent = new StringWriter();
			
			String messageContentString = null;
			op = info.operationName;
			
	
			
			String ns;
			// The namespace is a request path built from JOB_NAME, under the scheduler genre for
			// logical operations and the job genre otherwise.
			if (!EssHandler.isLogicalOperation(info.operationName)) {
				ns = Utils.constructRequestPath(EndpointGenre.ESS_JAVA_JOB,
						(String)info.get("JOB_NAME"));
			} else {
				ns = Utils.constructRequestPath(EndpointGenre.ESS_JAVA_JOB_SCHEDULER,
						(String)info.get("JOB_NAME"));				
			}

			// Record action status
			responseStatus = (String)info.get("RESULT_CODE");    
			if (responseStatus!=null) {		 
				addMessageHeader("raldevikObservedMessageHeader:actionStatus", responseStatus);
			}
			
			// If a fault, use soap representation.
			if (isFault) {
			    String jobErrorMsg = (String)info.get("JOB_ERROR_MESSAGE");
			    Throwable essThrowable = (Throwable)info.get("ESS_THROWABLE");
			    messageContent.append(Utils.createSOAPFault("Method.InvocationFault", jobErrorMsg, essThrowable, false));
			    // With a stack trace but no throwable, the trace is spliced in just before the
			    // first "</soap:Fault". Only "<" and '"' are escaped. The splice needs that marker
			    // in the fault text; otherwise indexOf gives -1 and substring throws.
			    if (essThrowable == null && info.get("JOB_STACK_TRACE") != null) {
			    	// No exception available but a stack trace: insert the escaped
			    	// stack trace into the soap fault.
			        messageContentString = messageContent.toString();
			        int replaceIndex = messageContentString.indexOf("</soap:Fault");
			        String prefix = messageContentString.substring(0, replaceIndex);
			        String suffix = messageContentString.substring(replaceIndex);
			        messageContentString = prefix + ((String)info.get("JOB_STACK_TRACE")).replace("<","&lt;").replace("\"", "&quot;") + suffix;
			    } else {
			        messageContentString = messageContent.toString();
			    }
			} else {
			    // Construct RPC message.
			    String qualifiedOp = "ns1:" + op;
			    messageContent.append("<").append(qualifiedOp).
			    append(" xmlns:ns1=\"").append(ns).append("\">\n");

			    String cause = (String) info.get("CAUSE");
	
			    String resultMessage =  (String) info.get("resultMessage");
 
			    // A cause takes precedence over resultMessage, so only one of them is written.
			    // Cause text turns "]]" into two underscores, while the message uses three.
			    if (cause != null && !isFault) {
			        messageContent.append("<cause><![CDATA[" +
			        		cause.replace("]]", "__") +
			                 "]]></cause>");
			        String causeDescription = (String) info.get("CAUSE_DESCRIPTION");
			        if (causeDescription != null) {
			        	messageContent.append("<causeDescription><![CDATA[" +
			        			causeDescription.replace("]]", "__") +
			                    "]]></causeDescription>");
			        }
			    } else if (resultMessage != null) {
			    	messageContent.append("<Message xsi:type=\"xsd:string\" >\n");
			    	messageContent.append("<![CDATA[");
			    	resultMessage = resultMessage.replace("]]", "___");
			    	messageContent.append(resultMessage);
			    	messageContent.append("]]></Message>\n");							
			    }
			    	
			    // The SOAP protocol and soapify header are set only on the non-fault path.
			    setApplicationProtocol(SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME);
			    addMessageHeader("ap:soapify", Boolean.TRUE.toString());
		    
			    messageContent.append("</").append(qualifiedOp).append(">\n");		
			      
			    messageContentString = messageContent.toString();
			}
			
			// Both the fault and RPC text are stored as UTF-8 bytes.
			content = new MessageContentBase(messageContentString.getBytes("UTF-8"), "UTF-8");
		} else if (shouldCollectMessages && operationName.equals("jobExecutionSummary") ) {
			content = new MessageContentBase(new byte[0], "UTF-8");
		}
	} 
}
