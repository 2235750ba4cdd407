/*
 * Wraps an intercepted call on a web-service entry binding component that receives callback SOAP
 * messages. preProcess reads six joinpoint arguments, copies them into a fresh InvocationInfo and
 * calls populateInvocationInfo. Only on success does it report the request to the handler and keep
 * the InvocationInfo in state.context. postProcess reads that context back and reports a fault or
 * a response for the same call. populateInvocationInfo resolves the path string to a composite and
 * one of its references, picks the WSDL, port and operation, names the service
 * "<service>_CALLBACK", and marks the call as a one-way callback.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WSACallBackInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.blocks.BindingComponent;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;
import oracle.integration.platform.blocks.PathInfo;
import oracle.integration.platform.blocks.PathInfoParser;
import oracle.integration.platform.blocks.soap.SoapUtils;
import oracle.integration.platform.blocks.soap.WebServiceEntryBindingComponent;
import oracle.integration.platform.metrics.DmsMetrics;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.ProviderConfig;

public class WSACallBackAction extends BTMAroundAction implements WSACallBackInfo {

	public InvocationHandler getHandler() {
		return HANDLER;
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}

	@Override
	public void preProcess(LocalHolder holder, BTMActionState state) {
		InvocationHandler handler = getHandler();
		Logger logger = getLogger();

		try {
			// Any exception in this block is logged and rethrown wrapped in a RuntimeException, so
			// a failure here reaches the intercepted call's caller.
			Object targetObject = getThis(holder, state);
			String methodName = holder.jp.getMethodName();

			if (logger.isLoggable(Level.FINEST)) {
				Class interceptedClass = getJoinpointClass(holder);
				logger.finest("Action preProcess [targetClass=" + targetObject.getClass().getSimpleName()
						+ "][interceptedClass=" + interceptedClass + "][method=" + methodName + "]");
			}

			// Argument positions 0 to 5 are fixed: subject, path string, message context, request
			// message, response message and metrics. The casts fail if the intercepted method's
			// signature differs.
			Subject subject = (Subject) getParam(holder, state, 0);
			String pathInfoStr = (String) getParam(holder, state, 1);
			MessageContext messageContext = (MessageContext) getParam(holder, state, 2);
			SOAPMessage soapMessage = (SOAPMessage) getParam(holder, state, 3);
			SOAPMessage respSOAPMsg = (SOAPMessage) getParam(holder, state, 4);
			DmsMetrics metrics = (DmsMetrics) getParam(holder, state, 5);

			BindingType soaBindingType = null;
			if (targetObject instanceof BindingComponent) {
				soaBindingType = ((BindingComponent) targetObject).getBindingType();
			}

			if (soaBindingType == null) {
				logger.finer("Component is not BindingComponent.");
				// Returning here leaves state.context null, so postProcess logs a warning and does
				// nothing for this call.
				return;
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Component found [soaBindingType=" + soaBindingType + "]");
				}
			}

			// The request message, path string and message context are all needed by
			// populateInvocationInfo. The subject, response message and metrics may be null.
			if (soapMessage == null || pathInfoStr == null || messageContext == null) {
				logger.warning("Cannot process due to null parameter. [componentType=" + soaBindingType
						+ "][messageContext=" + messageContext + "][pathInfoStr=" + pathInfoStr + "][soapMessage"
						+ soapMessage + "]");
				return;
			}

			InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "SERVER");

			iInfo.put(WSACallBackInfo.PARAM.subject, subject);
			iInfo.put(WSACallBackInfo.PARAM.subject, subject);
			iInfo.put(WSACallBackInfo.PARAM.pathInfoStr, pathInfoStr);
			iInfo.put(WSACallBackInfo.PARAM.messageContext, messageContext);
			iInfo.put(WSACallBackInfo.PARAM.soapMessage, soapMessage);
			iInfo.put(WSACallBackInfo.PARAM.respSOAPMsg, respSOAPMsg);
			iInfo.put(WSACallBackInfo.PARAM.metrics, metrics);

			iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);

			iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
			iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
			iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());

			// state.context is set only after handleRequest returns. If population fails or
			// handleRequest throws, no response or fault is reported later.
			boolean success = populateInvocationInfo(iInfo);
			if (success) {
				handler.handleRequest(iInfo);
				state.context = iInfo;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
		InvocationHandler handler = getHandler();
		Logger logger = getLogger();

		InvocationInfo iInfo = (InvocationInfo) state.context;

		if (iInfo == null) {
			logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
			return;
		}

		try { 
			
		// A throwable from the intercepted call takes precedence. Otherwise a non-one-way call
		// passes its return value only when it is a SOAPMessage, and every other case reports a
		// null response.
		if (t != null) {
			handler.handleFault(iInfo, t);
		} else if (iInfo.isOneWay == false) {
			Object response = holder.ret;
			if (response != null && response instanceof SOAPMessage) {
				handler.handleResponse(iInfo, response);
			} else {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Response is not SOAPMessage. Handle response as oneWay. [response" + response + "]");
				}
				handler.handleResponse(iInfo, null);
			}
		} else {
			logger.finest("Response for oneWay");
			handler.handleResponse(iInfo, null);
		}  
		
		} catch (Exception e) {
			logger.log(Level.WARNING, "Action postProcess exception [class=" + this.getClass().getName() + "]", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns false only when the target is not a WebServiceEntryBindingComponent. Otherwise it
	 * writes every field and entry and returns true, and lookups that fail along the way surface
	 * as exceptions.
	 */
	public boolean populateInvocationInfo(InvocationInfo iInfo) throws Exception {
		Logger logger = getLogger();

		Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
		String pathInfoStr = (String) iInfo.get(WSACallBackInfo.PARAM.pathInfoStr);
		MessageContext messageContext = (MessageContext) iInfo.get(WSACallBackInfo.PARAM.messageContext);
		SOAPMessage soapMessage = (SOAPMessage) iInfo.get(WSACallBackInfo.PARAM.soapMessage);

		if (targetObject instanceof WebServiceEntryBindingComponent == false) {
			logger.warning("Target Object is not WebServiceEntryBindingComponent. [targetObject=" + targetObject + "]");
			return false;
		}

		WebServiceEntryBindingComponent wsebc = (WebServiceEntryBindingComponent) targetObject;
		BindingType soaBindingType = wsebc.getBindingType();
		// A custom path registered with the endpoint manager wins. Only when none matches is the
		// raw path string parsed for composite, service, component and reference.
		PathInfo pathInfo = wsebc.getEndpointManager().getCustomPath(pathInfoStr);
		if (pathInfo == null) {
			PathInfoParser piParser = new PathInfoParser(pathInfoStr);
			pathInfo = piParser.getPathInfo();
		}

		String pathCompositeName = pathInfo.getCompositeName();
		String pathServiceName = pathInfo.getService();
		String pathComponent = pathInfo.getComponent();
		String reference = pathInfo.getReference();

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("[pathCompositeName=" + pathCompositeName + "][pathServiceName=" + pathServiceName
					+ "][component=" + pathComponent + "][reference=" + reference + "]");
		}

		CompositeModel compositeModel = wsebc.getMesh().getComposite(pathCompositeName);
		// The path's service name is looked up as a reference of the composite, because the
		// callback arrives for one of the composite's outgoing references.
		ReferenceModel referenceModel = compositeModel.getReference(pathServiceName);

		ProviderConfig providerConfig = wsebc.getEndpointManager().getProviderConfig();

		Definition tempDef = (Definition) messageContext.getProperty("oracle.j2ee.ws.runtime.WSDL");
		// The WSDL attached to the message context is preferred, and the provider config's WSDL
		// for this path is used only when that property is absent.
		Definition def = tempDef == null ? providerConfig.getWSDL(pathInfoStr) : tempDef;

		String targetServiceName = pathServiceName;
		QName interfaceQName = null;
		if (referenceModel != null && referenceModel.getInterfaceType() != null) {
			InterfaceTypeModel model = referenceModel.getInterfaceType();
			if (model instanceof WsdlInterfaceModel) {
				// Only a WSDL interface yields the callback interface QName. For a missing
				// reference or another interface type it stays null and processing continues with
				// null namespaces.
				interfaceQName = ((WsdlInterfaceModel) model).getCallbackInterfaceQName();
			} else {
				logger.warning("ReferenceModel is not WsdlInterfaceModel [model=" + model + "][targetServiceName="
						+ targetServiceName + "]");
			}
		} else {
			logger.warning("No ReferenceModel is found [targetServiceName=" + targetServiceName + "]");
		}

		String svcName = targetServiceName + "_CALLBACK";
		String svcNamespaceURI = interfaceQName == null ? null : FabricWldfUtils.buildBtmGeneratedServiceNamespaceURI(interfaceQName.getNamespaceURI());
		QName serviceQName = new QName(svcNamespaceURI, svcName);
		QName portQName = providerConfig.getWSDLPort(pathInfoStr);

		String temp_op;

		// An operation name already set on the message context is used as is. Otherwise every WSDL
		// service that has a port whose local name matches the configured port becomes a
		// candidate. A service is added once per matching port, so it can appear more than once.
		if ((temp_op = (String) messageContext.getProperty("oracle.integration.platform.operationName")) == null) {
			List<Service> services = new ArrayList<Service>();
			for (Map.Entry sEntry : ((Map<?, ?>) def.getAllServices()).entrySet()) {
				Service s = (Service) sEntry.getValue();
				for (Map.Entry pEntry : ((Map<?, ?>) s.getPorts()).entrySet()) {
					Port p = (Port) pEntry.getValue();
					if (p.getName().equals(portQName.getLocalPart())) {
						services.add(s);
					}
				}
			}

			temp_op = null;
			for (Service svc : services) {
				// Candidates are tried in map iteration order, and the first service for which
				// SoapUtils resolves an operation from the request decides the name.
				temp_op = SoapUtils.determineOperation(def, svc.getQName(), portQName, messageContext, soapMessage);
				if (temp_op != null) {
					break;
				}
			}

			// Fall back to the SOAP action when no WSDL operation matched
			if (temp_op == null) {
				temp_op = SoapUtils.getSOAPAction(messageContext);
			}

		}

		final String operation = temp_op;

		QName operationQName;
		// Both branches use the same operation name and differ only in namespace: the callback
		// interface namespace, or null when no interface QName was found.
		if (interfaceQName != null) {
			String opName = operation;
			String opNamespaceURI = interfaceQName.getNamespaceURI();
			operationQName = new QName(opNamespaceURI, opName);
		} else {
			String opName = operation;
			String opNamespaceURI = null;
			operationQName = new QName(opNamespaceURI, opName);
		}

		// The callback is always recorded as one-way and flagged as a callback. That flag is the
		// one SPRINGServiceEngineAction rejects.
		iInfo.isOneWay = true;
		iInfo.serviceName = serviceQName.getLocalPart();
		iInfo.serviceNamespace = serviceQName.getNamespaceURI();
		iInfo.operationName = operationQName.getLocalPart();
		iInfo.operationNamespace = operationQName.getNamespaceURI();
		iInfo.put(FabricCommonInfo.WIRE.callback, true);

		// The source CDI name is a fixed marker literal, not a name resolved from the message. The
		// target CDI name and the target wire entry both hold the plain service name from the
		// path, not a wire URI.
		iInfo.put(FabricCommonInfo.CDI.sourceCdiName, ":::::USE_CALLER:::::");
		iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetServiceName);

		iInfo.put(FabricCommonInfo.WIRE.targetWireURI, targetServiceName);

		iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
		iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);
		iInfo.put(FabricCommonInfo.MODEL.referenceModel, referenceModel);
		iInfo.put(FabricCommonInfo.WSDL.definition, def);
		iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
		iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
		iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
		iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
		iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
		iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
		iInfo.put(FabricCommonInfo.COMMON.requestMessage, soapMessage);

		return true;
	}

	@Override
	protected InvocationHandler getInvocationHandler() {
		return HANDLER;
	}

}
