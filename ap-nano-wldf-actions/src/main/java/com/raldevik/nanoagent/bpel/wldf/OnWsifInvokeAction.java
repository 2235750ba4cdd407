/*
 * Traces an outbound call from a BPEL process to a partner service or adapter, around the
 * intercepted invoke. preProcess builds request info from the call's arguments and stores it in
 * the action state. It routes the info to the adapter handler when the target port is not a SOAP
 * address, and to the process handler otherwise. postProcess reads that stored info back. For
 * calls that are neither one-way nor non-blocking, it replaces the message with the call's output
 * parts and reports a response. Any throwable in either phase is logged and swallowed.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.bpel.bootstrap.BpelAdapterCommonInfo;
import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.types.bpel.CXMessageVariable;
import com.collaxa.cube.engine.types.bpel.CXPartnerLink;
import com.collaxa.cube.ws.WebServiceException;
import com.collaxa.cube.ws.wsdl.WSDLUtils;
import com.collaxa.xml.XMLHelper;
import com.oracle.bpel.client.BPELProcessId;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.wsdl.extensions.soap.SOAPAddressImpl;
import oracle.xml.parser.v2.XMLElement;

public class OnWsifInvokeAction extends BTMAroundAction implements BpelAdapterCommonInfo {

	@Override
	public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState) {
		// Both handlers must be present because either may be chosen once the info is built.
		if ((null == ADAPTER_HANDLER) || (null == PROCESS_HANDLER)) {
			LOGGER.log(Level.SEVERE, "No handler configured for the action class "
					+ getClass().getName());
			return;
		}

		try {
			if (!PROCESS_HANDLER.isServiceOn()) {
				return;
			}
			InvocationInfo info = populateBeforeInvocationInfo(holder);
			if (info == null) {
				return;
			}
			// btm-callingAdapter is set only in the non-SOAP port branch of
			// populateBeforeInvocationInfo; such calls go to the adapter handler as CLIENT_SERVER,
			// all others to the process handler as CLIENT.
			if (info.get("btm-callingAdapter") != null) {
				info.setDetectionMode("CLIENT_SERVER");
				ADAPTER_HANDLER.handleRequest(info);
			} else {
				info.setDetectionMode("CLIENT");
				PROCESS_HANDLER.handleRequest(info);

			}
			// Stored only after the request was handled; postProcess treats it as the sign that a
			// response may be reported and returns when it is absent.
			diagnosticsActionState.context = info;
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING,
					"BPEL Process Or Adapter Inbound Call Handle Request Throws Exception", e);
		}
	}

	@Override
	public void postProcess(LocalHolder holder, BTMActionState diagnosticsActionState, Throwable t) {
		if ((null == PROCESS_HANDLER)) {
			LOGGER.log(Level.SEVERE, "No handler configured for the action class "
					+ getClass().getName());
			return;
		}

		try {
			if (!PROCESS_HANDLER.isServiceOn()) {
				return;
			}
			BpelInvocationInfoImpl prevInfo = (BpelInvocationInfoImpl) diagnosticsActionState.context;
			if (prevInfo == null) {
				return;
			}

			// Both flags are put on every info that populateBeforeInvocationInfo returns, so these
			// casts find values; a one-way or non-blocking call gets no response event.
			if (((Boolean) prevInfo.get("btm-oneway")).equals(false)
					&& ((Boolean) prevInfo.get("btm-nonBlocking")).equals(false)) {
				InvocationInfo info = populateAfterInvocationInfo(holder, prevInfo);
				// The response goes to the process handler even for adapter calls, using the
				// message delegate just placed on the same info.
				PROCESS_HANDLER.handleResponse(info, info.get("btm-message"));
			}
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING,
					"BPEL Process Or Adapter Inbound Call Handle Response Throws Exception", e);
		}
	}

	/**
	 * The call's arguments are, by position: operation name, WSDL definition, input message
	 * variable, outputs map, partner link, call properties and cube context. Each early return of
	 * null means preProcess reports nothing for this call.
	 */
	protected InvocationInfo populateBeforeInvocationInfo(LocalHolder holder) {
		BpelInvocationInfoImpl info = new BpelInvocationInfoImpl(holder.jp.getMethodName(),
				ActionUtils.getParams(holder), ActionUtils.getParameterTypes(holder), null, -1);
		Object[] args = ActionUtils.getParams(holder);
		String operationName = (String) args[0];
		Definition wsdlDef = (Definition) args[1];
		CXMessageVariable inputs = (CXMessageVariable) args[2];
		Map outputs = (Map) args[3];
		CXPartnerLink partnerLink = (CXPartnerLink) args[4];
		Map callProps = (Map) args[5];
		ICubeContext ctx = (ICubeContext) args[6];

		QName serviceQn = partnerLink.getPartnerRoleServiceQName();

		// Process id and revision for the base URL come from the call properties, not from a cube
		// instance as in the reply action.
		BPELProcessId processId = (BPELProcessId) callProps.get("process-id");
		QName portTypeQn = partnerLink.getPartnerRolePortTypeQName();
		PortType portType = WSDLUtils.lookupPortType(portTypeQn, wsdlDef);
		Operation op = portType.getOperation(operationName, null, null);
		boolean isOneWay;
		try {
			// Whether the operation is one-way later decides if postProcess reports a response.
			isOneWay = WSDLUtils.isOneWay(op);
		} catch (WebServiceException e) {
			LOGGER.log(Level.WARNING, "invocation info cannot be initialize, because "
					+ "it cannot get if it is oneway", e);
			return null;
		}
		String location = (String) callProps.get("location");
		if (location == null) {
			if (serviceQn != null) {
				Service service = WSDLUtils.lookupService(serviceQn, wsdlDef);
				location = WSDLUtils.lookupSOAPLocation(wsdlDef, service);
			}
			if (location == null) {
				PortType pt = WSDLUtils.lookupPortType(portTypeQn, wsdlDef);
				location = WSDLUtils.lookupSOAPLocation(wsdlDef, pt);
			}
		}
		String domainUrl = "";
		try {
			domainUrl = (String) ctx.lookup("__domain-url");
		} catch (CubeException e) {
			LOGGER.log(Level.WARNING, "invocation info cannot be initialize, "
					+ "cannot get domain url ", e);
			return null;
		}
		// Domain D with process P and revision R gives D/P/R; the conversation id is taken from
		// the partner link instead of being derived.
		String baseUrl = domainUrl + "/" + processId.getProcessId() + "/" + processId.getRevisionTag();
		String conversationId = partnerLink.getConversationId();

		// Without a service QName on the partner link, the first service with a port bound to the
		// partner's port type is used; if none is found, no info is built.
		if (serviceQn == null) {
			serviceQn = findServiceQName(wsdlDef, portTypeQn);
			if (serviceQn == null) {
				LOGGER.log(Level.WARNING, "invocation info cannot be initialize, "
						+ "cannot get the service");
				return null;
			}
		}
		Port port;
		try {
			port = WSDLUtils.getPort(portTypeQn, wsdlDef.getService(serviceQn));
		} catch (WebServiceException e) {
			LOGGER.log(Level.WARNING, "invocation info cannot be initialize, "
					+ "cannot get the port", e);
			return null;
		}
		String serviceName = serviceQn.getLocalPart();
		String serviceNamespace = serviceQn.getNamespaceURI();
		String operationNamespace = port.getBinding().getQName().getNamespaceURI();
		// A partner role address, when set, is used as the request path unchanged and the call is
		// treated as a SOAP call.
		String requestPath = partnerLink.getPartnerRoleAddress();

		if (requestPath == null) {
			// Only the port's first extensibility element is checked, and only an exact
			// SOAPAddressImpl class match gives a SOAP location; anything else, including a
			// subclass, takes the adapter branch.
			Object extensibilityElement = (port.getExtensibilityElements()).get(0);
			if (extensibilityElement.getClass() == SOAPAddressImpl.class) {
				SOAPAddressImpl address = (SOAPAddressImpl) extensibilityElement;
				requestPath = address.getLocationURI();
			} else {
				// For example, base D/P/R and service S give D/P/R/adapter/S, and then every
				// occurrence of http: is replaced by btmadapter:.
				requestPath = baseUrl + "/" + "adapter" + "/" + serviceName;
				/*
				 * Non-SOAP ports are treated as adapter calls; their request
				 * path uses the "btmadapter:" scheme instead of "http:".
				 */
				requestPath = requestPath.replace("http:", "btmadapter:");
				// The WSDL delegate has no URL; its content is produced from the definition on
				// demand and is versioned by the revision tag.
				info.put("btm-wsdl",
						info.new BpelWsdlDelegate(null, wsdlDef,
								processId.getRevisionTag()));
				info.put("btm-callingAdapter", Boolean.valueOf(true));
			}
		}
		Map<String, XMLElement> payload = inputs;

		// The binding property is lowercased before XMLHelper.isTrue checks it, and a missing
		// property stays null.
		String nonBlockingInvoke = partnerLink.getPartnerLinkBinding().getPropertyValue(
				"nonBlockingInvoke");
		if (nonBlockingInvoke != null) {
			nonBlockingInvoke = nonBlockingInvoke.toLowerCase();
		}
		boolean nonBlocking = XMLHelper.isTrue(nonBlockingInvoke);

		info.setContext(ctx);
		info.put("btm-baseUrl", baseUrl);
		info.put("btm-requestPath", requestPath);
		info.put("btm-operationName", operationName);
		info.put("btm-operationNamespace", operationNamespace);
		info.put("btm-serviceName", serviceName);
		info.put("btm-serviceNamespace", serviceNamespace);
		info.put("btm-oneway", Boolean.valueOf(isOneWay));
		info.put("btm-nonBlocking", Boolean.valueOf(nonBlocking));
		info.put("btm-message", info.new BpelMessageDelegate(payload));
		// __btm_caller is copied from the call properties only when present, leaving the key unset
		// otherwise.
		if (callProps.get("__btm_caller") != null) {
			info.put("__btm_caller", callProps.get("__btm_caller"));
		}
		info.put("btm-conversationId", conversationId);
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, "call out to BPEL process or adapter "
					+ "endpoint, populate request information is done");
			LOGGER.log(Level.FINEST, "operation name=" + operationName);
			LOGGER.log(Level.FINEST, "service name=" + serviceName);
			LOGGER.log(Level.FINEST, "service namespace=" + serviceNamespace);
			LOGGER.log(Level.FINEST, "request path=" + requestPath);
			LOGGER.log(Level.FINEST, "is oneway=" + isOneWay);
		}
		return info;
	}

	protected InvocationInfo populateAfterInvocationInfo(LocalHolder holder,
			BpelInvocationInfoImpl info) {
		// Works from the arguments recorded when the request info was built, and returns the same
		// info object it was given.
		Object[] args = info.getArguments();
		String operationName = (String) args[0];
		Definition wsdlDef = (Definition) args[1];

		CXMessageVariable inputs = (CXMessageVariable) args[2];
		Map outputs = (Map) args[3];
		CXPartnerLink partnerLink = (CXPartnerLink) args[4];
		Map<String, XMLElement> ret = new HashMap<String, XMLElement>();
		// Only entries whose key names a part of the operation's output message are kept: parts
		// {result} with outputs {result, extra} give a message holding result alone, and an empty
		// or null outputs map gives an empty message.
		if ((outputs != null) && (outputs.size() > 0)) {
			QName portTypeQn = partnerLink.getPartnerRolePortTypeQName();
			PortType portType = WSDLUtils.lookupPortType(portTypeQn, wsdlDef);
			Operation op = portType.getOperation(operationName, null, null);
			Message msg = op.getOutput().getMessage();
			Map parts = msg.getParts();
			Iterator it = parts.keySet().iterator();
			while (it.hasNext()) {
				String partName = (String) it.next();
				XMLElement value = (XMLElement) outputs.get(partName);
				if (value != null) {
					ret.put(partName, value);
				}
			}
		}
		// Replaces the request message on this info, so from here on the info holds the response
		// payload.
		info.put("btm-message", info.new BpelMessageDelegate(ret));
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.log(Level.FINEST, "call out to BPEL process or adapter "
					+ "endpoint, populate response information is done");
		}
		return info;
	}

	/**
	 * Returns the first match in the order the definition's maps iterate; ports whose binding or
	 * port type is null are skipped instead of failing.
	 */
	private static QName findServiceQName(Definition wsdlDef, QName portTypeQn) {
		for (Object s : wsdlDef.getServices().values()) {
			Service service = (Service) s;
			for (Object p : service.getPorts().values()) {
				Port candidate = (Port) p;
				if ((candidate.getBinding() != null)
						&& (candidate.getBinding().getPortType() != null)
						&& candidate.getBinding().getPortType().getQName().equals(portTypeQn)) {
					return service.getQName();
				}
			}
		}
		return null;
	}

	@Override
	@Deprecated
	public Logger getLogger() {
		return null;
	}

	@Override
	protected InvocationHandler getInvocationHandler() {
		return PROCESS_HANDLER;
	}
}
