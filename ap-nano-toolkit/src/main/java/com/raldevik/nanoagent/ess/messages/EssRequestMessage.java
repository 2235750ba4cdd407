/*
 * Builds the observed-message request record for a scheduler job call from the preprocessor
 * context and the invocation's attribute map. The constructor fills the inherited request fields
 * and either writes the invocation's ECID into the message header or reads it back from there.
 * When message collection is on and the operation is not jobExecutionSummary, it renders a SOAP
 * RPC body through generateBodyForRequestContent and constructRPCRequest, then adds job headers
 * and a fingerprint. When collection is on for jobExecutionSummary, the content is an empty byte
 * array. When collection is off, no content is set at all.
 */
package com.raldevik.nanoagent.ess.messages;

import com.raldevik.container.ContainerNotReadyException;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.ess.handlers.EssHandler;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.messages.BasicRequestMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.raldevik.util.wsdl.SOAPBinding1_1;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to construct the SOAP message for ESS requests.
 * The Observed Message contains Raldevik Reporting system related 
 * data for ESS.
 *
 */
public class EssRequestMessage extends BasicRequestMessage {
	protected final static Logger logger = 
		Trace.getLogger(Trace.FunctionalArea.HANDLER,
				            EndpointGenre.ESS_JAVA_JOB.getShortGenreId());
	
	/**
	 * <p>
	 * Creates a EssRequestMessage using the PreprocessorContext and sourcing message payload from
	 * the InvocationInfo.
	 * </p>
	 **/
	public EssRequestMessage(PreprocessorContext context,InvocationInfo info,
			AgentConfigurationBase config, CallerDependencyInfo dep, String interactionId, String clientInteractionId)
			throws UnsupportedEncodingException{
		// The super call must come first; the message id is drawn from the configuration according
		// to the context's detection mode.
		super(context.getEpGenre(), config.getNextMessageId(context.getDetectionMode()));
		String localOperationName = context.getOperationName();
		String localServiceName   = context.getServiceName();
		
		reqIsOneway = info.isOneWay;
 
		// Message construction.
		checkMandatoryAttribute("detectionMode",                      mode);
		checkMandatoryAttribute("messageId",                          messageId);
		
		clientAddress = HostPort.getLocalIPAddress();
		requestPath   = context.getRequestPath();
		requestUri    = context.getRequestUri();
		// These are fixed for every ESS request: empty SOAPAction, POST, and text/xml. The UTF-8
		// encoding is reused below for getBytes and MessageContentBase.
		soapAction    = "";
		protocol      = "RaldeVikObservedMessage";
		applicationProtocol = SOAPBinding1_1.SOAP_APP_PROTOCOL_NAME;
		method        = WebMethod.POST;
		String encoding = "UTF-8";
		contentType   = "text/xml";

		mode          = context.getDetectionMode();
		this.interactionId = interactionId;
		this.clientInteractionId = clientInteractionId;

		addMessageHeader("ap:soapify", Boolean.TRUE.toString());
		// A null operation or service name stops construction with an IllegalArgumentException
		// from checkMandatoryAttribute.
		checkMandatoryAttribute("operation",   localOperationName);
		checkMandatoryAttribute("serviceName", localServiceName);
		this.operationName = localOperationName;
		this.serviceName = localServiceName;

		operationNamespace   = context.getOperationNamespace();
		serviceNamespace = context.getServiceNamespace();


		// If START_TIME is absent, startTime is null, and the non-logical fingerprint below then
		// contains the text "null".
		startTime = (Long) info.get("START_TIME");
		
		String ecid = (String)info.get("ECID");
		// Without an ECID in the invocation, the value already on the message header is read, so
		// the fingerprint still gets one. Otherwise the invocation's ECID is written to the
		// header.
		if (ecid == null) {
			ecid = super.getECIDHeader();
		} else {
			super.addECIDHeader(ecid);
		}
		
		setShouldCollectMessages(config, dep);
		

		
		// jobExecutionSummary never gets a body or job headers, even when collection is on; see
		// the else branch.
		if (shouldCollectMessages() && !this.operationName.equals("jobExecutionSummary")) {
			String text = generateBodyForRequestContent(info);
			byte[] bytes = text.getBytes(encoding);
			content = new MessageContentBase(bytes, encoding);
			
			String jobId =  (String)info.get("jobID");
			if (jobId!=null) {
				addMessageHeader("raldevikObservedMessageHeader:jobID", jobId);
			}
			
			String schedule = (String)info.get("scheduleName");
			if (schedule!=null) {
				addMessageHeader("raldevikObservedMessageHeader:scheduleName", schedule);
			}
			
			String essDs = (String)info.get("essDataSource");

			if (essDs!=null){
				try {
					essDs = UriCanonicalizer.canonicalize(essDs, false, false, true, false);
					essDs = essDs.replace("apess://", "");
					if (essDs != null) {
						addMessageHeader("raldevikObservedMessageHeader:essDataSource", essDs);
					}
				} catch (URISyntaxException use) {
				    if (logger.isLoggable(Level.FINER)) {
				        logger.log(Level.FINER, "Could not parse database info for url " + essDs);
				    }
				}
			}
						
			// For a non-logical operation the fingerprint includes the start time, e.g. ecid "E1",
			// jobId "42", operation "execute", startTime 1000 gives "E142execute1000". Logical
			// operations omit it, so repeated calls with the same ECID, job and operation share a
			// fingerprint. A null jobId appears as "null".
			if (!EssHandler.isLogicalOperation(localOperationName)) {
				fingerprint = ecid+jobId+ this.operationName+startTime;
			} else {
				fingerprint = ecid+jobId+ operationName;						
			}
			
			// If Submit, add submitter
			if (localOperationName.equals("submit")) {
			    HostPort hp = null;
			    String baseAddr = null;
			    try {
				hp = Utils.getBaseAddress();
				baseAddr = hp.getScheme()+"://"+hp.getHostAddress()+":"+hp.getPort();
				super.addMessageHeader("raldevikObservedMessageHeader:submitter", baseAddr);
			    } catch (ContainerNotReadyException e) {
			        if (logger.isLoggable(Level.FINER)) {
			            logger.log(Level.FINER, "Could not obtain submitter host and port.", e);
			        }
			    } 			  			    
			}
			
		} else {			
            if (shouldCollectMessages()) {
			    // An empty byte array still gives the collected message a content object.
			    byte[] bytes = new byte[0]; // dummy
			    content = new MessageContentBase(bytes, encoding);
			}
		}
	}

	
	/**
	 *  Raw method to specify the sent to address.
	 *  
	 */
	public void setSentToURL(String URL) {
		sentToURL = URL;
	}
	
	
	public String getSentToURL(){
		return sentToURL;
	}
	

	/**
	 * Throws with a localized "nullArgument" message naming the attribute; a non-null value
	 * passes.
	 */
	private void checkMandatoryAttribute(String name, Object value) {
		if (null == value) {
			throw new IllegalArgumentException(com.raldevik.nanoagent.Package.errors.getTextStrict("nullArgument", name));
		}
	}
	
	/**
	 * Decipher the InvocationInfo and return a qualifed
	 * ESS SOAP request string.
	 *
	 * @param info	The invocation info of the ESS call.
	 * 
	 */
	private String generateBodyForRequestContent(InvocationInfo info) {

		StringBuilder reqText = new StringBuilder();

		// The Parameters element is written only for a non-empty PARAM_MAP. The actionStatus
		// header from RESULT_CODE is added only in that case too.
		Map params = (Map) info.get("PARAM_MAP");
		
		if (params != null && !params.isEmpty()) {

			reqText.append("<Parameters xmlns:param=\"urn:com.raldevik.servicegenres."+ServiceGenre.ESS.getShortGenreId()+"\">\n");

			String responseStatus = (String)info.get("RESULT_CODE");   
				if (responseStatus!=null) {		 
					addMessageHeader("raldevikObservedMessageHeader:actionStatus", responseStatus);
				}	
			
			Set keys = params.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				// Keys and values are cast to String, so any other type throws ClassCastException.
				// The key is used unescaped as the element name, and a null value is appended as
				// the text "null".
				String key = (String)iter.next();
				String value = (String)params.get(key);
				reqText.append("<param:");
				reqText.append(key);
				reqText.append(" xsi:type=\"xsd:string\"><![CDATA[");
				if (value != null) {
					// Scrub input so it cannot end the CDATA section
					value = value.replace("]]>", "___");
				}
				reqText.append(value);
				reqText.append("]]></param:");
				reqText.append(key);
				reqText.append(">\n");
			}
			reqText.append("</Parameters>\n");
		}

		// Add job result message if there is one.
		String resultMessage = (String) info.get("resultMessage");
		if (resultMessage != null) {
		    reqText.append("<Message xsi:type=\"xsd:string\" >\n");
		    reqText.append("<![CDATA[");
		    // Unlike the parameter scrub, this replaces every "]]", e.g. "a]]>b" becomes "a___>b".
		    resultMessage = resultMessage.replace("]]", "___");
		    reqText.append(resultMessage);
		    reqText.append("]]></Message>\n");
		}
		
		// Add job paused state if there is one.
		String pausedState = (String) info.get("PAUSED_STATE");
		if (pausedState != null) {
			reqText.append("<PausedStateMessage xsi:type=\"xsd:string\" >\n");
			reqText.append("<![CDATA[");
			
			pausedState = pausedState.replace("]]", "___");
			reqText.append(pausedState);
			reqText.append("]]></PausedStateMessage>\n");							
		}

		
		// operationNamespace was set in the constructor before this body is generated, so it is
		// available here.
		return constructRPCRequest(info.operationName,
				                   operationNamespace, 
				                   reqText.toString());
	}
	
	/**
	 * Wraps the parameters in a namespaced element named after the method, e.g. "submit" and
	 * "urn:x" give <ns1:submit xmlns:ns1="urn:x"> ... </ns1:submit>. The namespace is inserted
	 * unescaped.
	 */
	protected static String constructRPCRequest(String methodName,
			String ns,
			String paramsStr) {
		StringBuffer sb = new StringBuffer();
		String op = "ns1:" + methodName;
		sb.append("<").append(op).append(" xmlns:ns1=\"").append(ns).append("\">\n");
		sb.append(paramsStr);
		sb.append("</").append(op).append(">\n");
		return sb.toString();
	}
	
	/**
	 * Replaces the fingerprint computed in the constructor.
	 */
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
}
