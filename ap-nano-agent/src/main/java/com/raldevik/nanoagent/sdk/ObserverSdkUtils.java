/*
 * Static helper that lazily acquires an invocation handler and an ObserverSdk implementation by
 * class name, and keeps per-request-path flags that say whether the sender should include a
 * definition, message or fingerprint. The updateFlags overloads write these flags and the need
 * methods read them, all synchronized on the class. Two helpers build SOAP envelopes around a body
 * or a fault.
 */
package com.raldevik.nanoagent.sdk;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ObserverSdkUtils {

	private static InvocationHandler handler;
	private static ObserverSdk sdk;
	/**
	 * Maps keyed by request path; a missing key means no flag has been recorded for that path,
	 * which needDefinition reads as true and the other two read as false.
	 */
	private static Map<String, Boolean> definitionFlags = new HashMap<String, Boolean>();
	private static Map<String, Boolean> fingerPrintFlags = new HashMap<String, Boolean>();
	private static Map<String, Boolean> messageFlags = new HashMap<String, Boolean>();
	/**
	 * MessageFormat template: {0} receives the fault code and {1} the fault string, both inserted
	 * as given with no XML escaping.
	 */
	private static String SOAP_FAULT_MESSAGE_TEMPLATE = 
    	"<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
    	"   <env:Body>\n" +
    	"      <ns0:Fault xmlns:ns1=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ns0=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
    	"         <faultcode>{0}</faultcode>\n" +
    	"         <faultstring>{1}</faultstring>\n" +
    	"      </ns0:Fault>\n" +
    	"   </env:Body>\n" +
    	"</env:Envelope>";

	/**
	 * Cached after the first non-null lookup; if the acquirer returns null, the next call tries
	 * again, and getCDI and setCDI quietly do nothing meanwhile.
	 */
	private synchronized static InvocationHandler getHandler() {
		if (handler == null) {
			handler = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.sdk.handlers.DelegateInvocationHandler");
		}
		return handler;
	}

	public synchronized static ObserverSdk getSdk() {
		if (sdk == null) {
			sdk = (ObserverSdk) ObserverImplAcquirer.getObserverObj("com.raldevik.nanoagent.sdk.impl.ObserverSdkImpl");
		}
		return sdk;
	}

	public static String getCDI() {
		InvocationHandler handler = getHandler();
		if (handler == null) {
			return null;
		}
		return handler.getCDI();
	}

	public static void setCDI(String cdi) {
		InvocationHandler handler = getHandler();
		if (handler == null) {
			return;
		}
		handler.setCDI(cdi);
	}
	
	/**
	 * The definition flag is written only for inbound results, so an outbound result leaves any
	 * earlier definition flag for the same path unchanged.
	 */
	public synchronized static void updateFlags(String requestPath, ObservationResult result) {
		messageFlags.put(requestPath, result.isNeedMessage());
		fingerPrintFlags.put(requestPath, result.isNeedFingerPrint());
		if (result instanceof InboundObservationResult) {
			definitionFlags.put(requestPath, ((InboundObservationResult)result).isNeedDefinition());
		}
	}

	public synchronized static void updateFlags(String requestPath, boolean needFingerPrint, boolean needMessage) {
		messageFlags.put(requestPath, needMessage);
		fingerPrintFlags.put(requestPath, needFingerPrint);
	}

	public synchronized static void updateFlags(String requestPath, boolean needFingerPrint, boolean needMessage, boolean needDefinition) {
		messageFlags.put(requestPath, needMessage);
		fingerPrintFlags.put(requestPath, needFingerPrint);
		definitionFlags.put(requestPath, needDefinition);
	}

	public synchronized static boolean needDefinition(String requestPath) {
		// Ask for the definition whenever no flag is known yet for this path
		Boolean ret = definitionFlags.get(requestPath);
		if (ret == null) {
			return true;
		}
		return ret;
	}

	/**
	 * A missing fingerprint forces the message. With flags fingerprint=true and message=false,
	 * hasFingerPrint=false returns true, while hasFingerPrint=true falls through and returns
	 * false.
	 */
	public synchronized static boolean needMessage(String requestPath, boolean hasFingerPrint) {
		if (needFingerPrint(requestPath) && !hasFingerPrint) {
			return true;
		}
		return Boolean.TRUE.equals(messageFlags.get(requestPath));
	}

	/**
	 * Unknown paths return false here, unlike needDefinition.
	 */
	public synchronized static boolean needFingerPrint(String requestPath) {
		return Boolean.TRUE.equals(fingerPrintFlags.get(requestPath));
	}

	public static String wrapAsSoap(String msg) {
		return "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Header /><env:Body>" + msg
				+ "</env:Body></env:Envelope>";
	}
	
    public static String wrapAsSoapFault(String faultCode, String faultMessage) {
        return MessageFormat.format(SOAP_FAULT_MESSAGE_TEMPLATE, faultCode, faultMessage);
    }
}
