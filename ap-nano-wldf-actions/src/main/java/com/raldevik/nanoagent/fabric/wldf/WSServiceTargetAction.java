/*
 * Traces inbound SOAP calls on a web-service entry binding component and reports each request,
 * response or fault to the shared HANDLER. preProcess reads the intercepted method's six arguments
 * and fills an InvocationInfo with them and the target. It then calls populateInvocationInfo to
 * resolve the composite, WSDL definition, service, port, operation and one-way flag. Only if that
 * succeeds does it call handleRequest and leave the InvocationInfo in state.context. postProcess
 * reads it back from there, so a response or fault is reported only for a request that preProcess
 * reported.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WSServiceTargetInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.blocks.BindingComponent;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;
import oracle.integration.platform.blocks.PathInfo;
import oracle.integration.platform.blocks.PathInfoParser;
import oracle.integration.platform.blocks.soap.SoapUtils;
import oracle.integration.platform.blocks.soap.WebServiceEntryBindingComponent;
import oracle.integration.platform.metrics.DmsMetrics;
import oracle.j2ee.ws.server.provider.ProviderOperation;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.ProviderConfig;

public class WSServiceTargetAction extends BTMAroundAction implements WSServiceTargetInfo {
	
	/**
	 * preProcess and postProcess both fetch the handler through this accessor rather than reading
	 * HANDLER directly.
	 */
	public InvocationHandler getHandler() {
		return HANDLER;
	}
	
	public Logger getLogger() {
		return LOGGER;
	}
	
	/**
	 * The early returns below leave state.context unset, so postProcess later only logs a warning
	 * and reports nothing for that call.
	 */
	public void preProcess(LocalHolder holder, BTMActionState state) {
		InvocationHandler handler = getHandler();
		Logger logger = getLogger();
		
		try {
			Object targetObject = this.getThis(holder, state);
			String methodName = holder.jp.getMethodName();
		
			if(logger.isLoggable(Level.FINEST)) {
				Class interceptedClass = getJoinpointClass(holder);
				logger.finest("Action preProcess [targetClass="+targetObject.getClass().getSimpleName()+"][interceptedClass=" + interceptedClass + "][method="+methodName+"]");
			}
	
			// The casts rely on the intercepted method's argument order: subject, path info
			// string, message context, request SOAP message, response SOAP message, metrics. A
			// different signature throws ClassCastException, which the catch below wraps and
			// rethrows.
			Subject subject = (Subject) this.getParam(holder, state, 0); // caller subject
			String pathInfoStr = (String) this.getParam(holder, state, 1);
			MessageContext messageContext = (MessageContext) this.getParam(holder, state, 2);
			SOAPMessage soapMessage = (SOAPMessage) this.getParam(holder, state, 3);
			SOAPMessage respSOAPMsg = (SOAPMessage) this.getParam(holder, state, 4);
			DmsMetrics metrics = (DmsMetrics) this.getParam(holder, state, 5);
			
			BindingType soaBindingType = null;
			if(targetObject instanceof BindingComponent) {
				BindingComponent bc = (BindingComponent) targetObject;
				soaBindingType = bc.getBindingType();
			}

			if(soaBindingType == null) {
				logger.finer("Component is not BindingComponent.");
				return;
			}

			if(logger.isLoggable(Level.FINE)) logger.fine("Component found [soaBindingType="+soaBindingType+"]");
			// Only the path info, message context and request message are required; subject,
			// response message and metrics may be null and are stored as they are.
			if(soapMessage == null || pathInfoStr == null || messageContext == null) {
				logger.warning("Cannot process due to null parameter. [componentType="+soaBindingType + "][messageContext="+messageContext + "][pathInfoStr="+pathInfoStr+"][soapMessage"+soapMessage+"]");
				return; // ERROR
			}

			// The "SERVER" argument marks the call as server side; service and operation fields
			// are filled in later by populateInvocationInfo.
			InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "SERVER");
			
			// create InvocationInfo from context
			iInfo.put(PARAM.subject, subject);
			iInfo.put(PARAM.subject, subject);
			iInfo.put(PARAM.pathInfoStr, pathInfoStr);
			iInfo.put(PARAM.messageContext, messageContext);
			iInfo.put(PARAM.soapMessage, soapMessage);
			iInfo.put(PARAM.respSOAPMsg, respSOAPMsg);
			iInfo.put(PARAM.metrics, metrics);

			iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
			iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
			iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
			iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());
			
			// populate additional info
			boolean success = populateInvocationInfo(iInfo); 
			if(success) {
				handler.handleRequest(iInfo);
			
				// state.context carries this InvocationInfo from preProcess to postProcess for the
				// same intercepted call.
				state.context = iInfo;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Action preProcess exception [class="+this.getClass().getName()+"]",ex);
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * A non-null t is reported as a fault; otherwise the response is reported according to the
	 * isOneWay flag set by populateInvocationInfo.
	 */
	public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
		InvocationHandler handler = getHandler();
		Logger logger = getLogger();
		
		InvocationInfo iInfo = (InvocationInfo)state.context;
		if(iInfo == null) {
			logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
			return;
		}
		
		try {
			if(t != null) {
				handler.handleFault(iInfo, t);
			} else {
				// For example, a two-way call whose return value is a SOAPMessage reports that
				// message, while a two-way call that returns null or another type is reported like
				// a one-way call with a null response.
				if(! iInfo.isOneWay) {
					Object resp = holder.ret;
					if(resp != null && resp instanceof SOAPMessage) {
						handler.handleResponse(iInfo, resp);
					} else {
						if(logger.isLoggable(Level.FINEST)) {
							logger.finest("Response is not SOAPMessage. Handle response as oneWay. [response"+resp+"]");
						}

						handler.handleResponse(iInfo, null);
					}
				} else {
					logger.finest("Response for oneWay");
					handler.handleResponse(iInfo, null);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Action postProcess exception [class="+this.getClass().getName()+"]",ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns false only when the target is not a WebServiceEntryBindingComponent; otherwise it
	 * resolves every value from the component, its endpoint manager and the message context and
	 * returns true, letting exceptions reach preProcess.
	 */
	public boolean populateInvocationInfo(InvocationInfo iInfo) throws Exception {
		Logger logger = getLogger();

		Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
		String pathInfoStr = (String) iInfo.get(PARAM.pathInfoStr);
		MessageContext messageContext = (MessageContext) iInfo.get(PARAM.messageContext);
		SOAPMessage soapMessage = (SOAPMessage) iInfo.get(PARAM.soapMessage);

		if(! (targetObject instanceof WebServiceEntryBindingComponent)) {
			logger.warning("Target Object is not WebServiceEntryBindingComponent. [targetObject="+targetObject+"]");
			return false;

		}
		WebServiceEntryBindingComponent wsebc = (WebServiceEntryBindingComponent) targetObject;
	
		BindingType soaBindingType = wsebc.getBindingType();
		
		// A custom path registered with the endpoint manager takes precedence; only when none is
		// found is the raw path string parsed.
		PathInfo pathInfo = wsebc.getEndpointManager().getCustomPath(pathInfoStr);
		if (pathInfo == null) {
			PathInfoParser piParser = new PathInfoParser(pathInfoStr);
			pathInfo = piParser.getPathInfo();
		}
		// 1. get composite name and service name - get these information from pathInfoStr
		// 2. get compositeModel
		String pathCompositeName = pathInfo.getCompositeName();
		String pathServiceName = pathInfo.getService();
		String component_name = pathInfo.getComponent();
		String reference = pathInfo.getReference();

		if(logger.isLoggable(Level.FINE)) { 
			logger.fine("[pathCompositeName="+pathCompositeName+"]"
						+ "[pathServiceName="+pathServiceName+"]"
						+ "[component="+component_name+"]"
						+ "[reference="+reference+"]");
		}
		// When the path carries no composite name, the name is taken from the ProviderPort's
		// binding model, if the endpoint property holds one.
		Object pathEndpoint = messageContext.getProperty("oracle.integration.platform.web.service.endpoint");
		if(pathCompositeName == null && pathEndpoint instanceof ProviderPort)
			pathCompositeName = ((ProviderPort)pathEndpoint).getWsBindingModel().getCompositeName();
		CompositeModel compositeModel = wsebc.getMesh().getComposite(pathCompositeName);
		ProviderConfig providerConfig = wsebc.getEndpointManager().getProviderConfig();
		
		// 3. get WSDL Def
		Definition def;
		// A WSDL definition already attached to the message context is preferred over a lookup by
		// path in the provider configuration.
		Definition tempDef = (Definition)messageContext.getProperty("oracle.j2ee.ws.runtime.WSDL");
		if (tempDef == null)
		    def = providerConfig.getWSDL(pathInfoStr);
		else
		    def = tempDef;
		
		// 4. get wsdlPortQName and wsdlServiceQName.
		QName portQName = providerConfig.getWSDLPort(pathInfoStr);
		QName serviceQName = providerConfig.getWSDLService(pathInfoStr);

		// 5. get operation name
		String operation = null;
		// The operation name is resolved in this order: the context property, then
		// SoapUtils.determineOperation against the WSDL, service, port and message, then the SOAP
		// action.
		String temp_op = (String)messageContext.getProperty("oracle.integration.platform.operationName");
		if (temp_op != null) {
			operation = temp_op;
		} else {
			temp_op = SoapUtils.determineOperation(def, serviceQName, portQName, messageContext, soapMessage);
			if (temp_op != null) {
				operation = temp_op;
			} else {
				operation = SoapUtils.getSOAPAction(messageContext);
			}
		}
		
		QName interfaceQName = null;
		// The service model is looked up by the local part of the WSDL service QName;
		// interfaceQName stays null when no model is found or its interface is not WSDL-based.
		ServiceModel serviceModel = compositeModel.getService(serviceQName.getLocalPart()); // serviceQName -> service
		if(serviceModel != null && serviceModel.getInterfaceType() != null) {
			InterfaceTypeModel model = serviceModel.getInterfaceType();
			if(model instanceof WsdlInterfaceModel) {
				WsdlInterfaceModel wsdlInterfaceModel = (WsdlInterfaceModel)model;
				interfaceQName = wsdlInterfaceModel.getInterfaceQName();
			} else {
				if(logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, "ServiceModel is not WsdlInterfaceModel [model="+model+"][targetServiceName="+serviceQName.getLocalPart()+"]");
			}
		} else {
			if(logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, "No ServiceModel is found [targetServiceName="+serviceQName.getLocalPart()+"]" );
		}
		
		//6. determine one-way operation
		boolean oneway = false;
		QName operationQName = null;
		Object endpoint = messageContext.getProperty("oracle.integration.platform.web.service.endpoint");
		if(endpoint!=null && endpoint instanceof ProviderPort) {
			ProviderPort pp = (ProviderPort)endpoint;

			if(pathCompositeName == null) 
				pathCompositeName = pp.getWsBindingModel().getCompositeName();

			QName bname = pp.getBindingName();
			Binding bndg = def.getBinding(bname);
			PortType pt = bndg.getPortType();
			QName tempOpQName = pp.getOperationNameFromInputMessage(soapMessage);
			List<ProviderOperation> ops = (List) pp.getOperations();
			ProviderOperation targetOp = null;
			// The first provider operation whose local name equals the resolved operation string
			// is taken; if none matches, the call is treated as two-way.
			for (ProviderOperation op : ops) {
				logger.finer("Found providerOp -- name: " + op.getOperationName() + " mep:"+op.getMessageExchangePattern());
				if (op.getOperationName().getLocalPart().equals(operation)) {
					targetOp = op;
					break;
				}
			}
			// oneway is true only when the matched operation's message exchange pattern equals
			// OperationType.ONE_WAY.
			oneway = targetOp == null ? false : targetOp.getMessageExchangePattern().equals(javax.wsdl.OperationType.ONE_WAY);
			
			// The namespace always comes from the binding's port type; the local part comes from
			// the input message when the port can name it, else from the resolved operation
			// string. For example, port type namespace urn:a and input operation placeOrder give
			// {urn:a}placeOrder.
			if (tempOpQName != null) {
				operationQName = new QName(pt.getQName().getNamespaceURI(), tempOpQName .getLocalPart());
			} else {
				operationQName = new QName(pt.getQName().getNamespaceURI(), operation);
			}
		} else {
			// If not found, assume two-way
			operationQName = new QName(def.getTargetNamespace(), operation);
			oneway = false;
		}
		
		// put to information to iInfo
		iInfo.isOneWay = oneway;
		
		iInfo.serviceName = serviceQName.getLocalPart();
		iInfo.serviceNamespace = serviceQName.getNamespaceURI();
		iInfo.operationName = operationQName.getLocalPart();
		iInfo.operationNamespace = operationQName.getNamespaceURI();

		// The source CDI name is a fixed marker value, while the target CDI name is the service's
		// local name.
		iInfo.put(FabricCommonInfo.CDI.sourceCdiName, ":::::USE_CALLER:::::");
		iInfo.put(FabricCommonInfo.CDI.targetCdiName, serviceQName.getLocalPart());
		
		iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
		// compositeName and compositeDN come from the composite model found above, not from the
		// path string.
		iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);
		iInfo.put(FabricCommonInfo.MODEL.serviceTarget, wsebc);
		iInfo.put(FabricCommonInfo.WSDL.definition, def);
		iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
		iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
		iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
		iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
		iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
		iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());

		iInfo.put(FabricCommonInfo.COMMON.requestMessage, soapMessage);
		
		return true;
	}

	/**
	 * Returns the same HANDLER as getHandler.
	 */
	protected InvocationHandler getInvocationHandler() {
		return HANDLER;
	}
}
