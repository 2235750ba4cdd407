/*
 * Traces a workflow callback call made on a service engine, turning it into one one-way
 * request/response pair for the invocation handler. preProcess reads four call arguments and looks
 * up the component model for the task definition through WorkflowServiceEngine. It fills an
 * InvocationInfo with wire, model and call data, lets populateInvocationInfo derive service, port,
 * interface and operation QNames from it, then calls handleRequest. state.context carries the
 * outcome to postProcess: the "SKIP" marker, the InvocationInfo, or whatever it held before when
 * preProcess stopped early. postProcess passes that InvocationInfo and the return value to
 * handleResponse.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WorkflowCallbackInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.bpel.services.workflow.fabric.WorkflowServiceEngine;
import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.blocks.ServiceEngine;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;

public class WorkflowCallbackAction extends FabricServiceEngineAction
		implements WorkflowCallbackInfo {
	
	/**
	 * getInvocationHandler delegates to this method, so both accessors return the same HANDLER.
	 */
	@Override
	public InvocationHandler getHandler() {
		return HANDLER;
	}
	@Override
	protected InvocationHandler getInvocationHandler() {
		return getHandler();
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Uses the component name the utility extracts from the wire URI. When that yields null, the
	 * whole URI is returned instead, so the service name is only null if the URI itself is null.
	 */
	@Override
	public String getCustomServiceName(String targetWireURI) {
		String btmServiceName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
		if(btmServiceName == null) {
			btmServiceName = targetWireURI;
		}
		return btmServiceName;
	}

	/**
	 * Left empty here. populateInvocationInfo calls it as its last step, so an override sees every
	 * key already set.
	 */
	@Override
	public void adjustInvocationInfo(InvocationInfo iInfo) {
	}

	
	/**
	 * Runs before the intercepted call. It either leaves state.context untouched, sets it to
	 * "SKIP", or stores the InvocationInfo once the request has been handled.
	 */
	@Override
	public void preProcess(LocalHolder holder, BTMActionState state) {
		final InvocationHandler handler = getHandler();
		final Logger logger = getLogger();
		try {
			Object targetObject = getThis(holder, state);
			String methodName = holder.jp.getMethodName();
			if (logger.isLoggable(Level.FINEST)) {
				Class interceptedClass = getJoinpointClass(holder);
				logger.finest("Action preProcess [targetClass="+targetObject.getClass().getSimpleName() + "][interceptedClass="+interceptedClass+"][method="+methodName+"]");
			}

			// Arguments are read by position 0 to 3. A type mismatch throws ClassCastException,
			// which the outer catch wraps and rethrows. target is not null-checked; the other
			// three are.
			String taskDefinitionId = (String)getParam(holder, state, 0);
			String target = (String)getParam(holder, state, 1);
			String operation = (String)getParam(holder, state, 2);
			NormalizedMessage normalizedMessage = (NormalizedMessage)getParam(holder, state, 3);
			
			// This early return does not set state.context.
			if(normalizedMessage == null || operation == null || taskDefinitionId == null) {
				logger.warning("Cannot process due to null parameter. STOP! [taskDefinitionId=" + taskDefinitionId + "][operation=" + operation + "][normalizedMessage" + normalizedMessage + "]");
				return;
			}
			ComponentModel componentModel = null;
			try {
				componentModel = WorkflowServiceEngine.getInstance().getComponentModel(taskDefinitionId);
				if (componentModel == null) {
					logger.log(Level.WARNING,"Unable to determine componentModel. STOP! [taskDefinitionId=" + taskDefinitionId + "][operation=" + operation + "][normalizedMessage" + normalizedMessage + "]");
					return;
				}
			} catch(Exception e) {
				state.context = "SKIP";
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST,"Failed to determine componentModel. Only callback with identifiable HWF component is supported. STOP! [taskDefinitionId=" + taskDefinitionId + "][operation=" + operation + "][normalizedMessage" + normalizedMessage + "]", e);
				}
				return;
			}
			// Neither wire is known, so both stay null. The target URI is the component name plus
			// the fixed "TaskService", e.g. component "Approve" gives "Approve/TaskService".
			InvocationContext.Wire wire = null;
			String targetWireURI = componentModel.getName() + '/' + "TaskService";  
			String sourceWireURI = null;
			final boolean isCallback = true;

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Wire [original="+wire+"][callback="+isCallback+"][determinedSource="+sourceWireURI+"][determinedTarget="+targetWireURI+"]");
			}

			CompositeModel compositeModel = componentModel.getComposite();
			if(compositeModel == null) {
				logger.fine("Unable to get composite model. STOP! [taskDefinitionId=" + taskDefinitionId + "]");
				return;
			}
			// Every key populateInvocationInfo reads back is stored here: target object, the four
			// arguments, wire URIs and composite model. So this must happen before that call.
			InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "CLIENT_SERVER");
			iInfo.put(WorkflowCallbackInfo.PARAM.taskDefinitionId, taskDefinitionId);
			iInfo.put(WorkflowCallbackInfo.PARAM.target, target);
			iInfo.put(WorkflowCallbackInfo.PARAM.normalizedMessage, normalizedMessage);
			iInfo.put(WorkflowCallbackInfo.PARAM.operation, operation);
			iInfo.put(FabricCommonInfo.WIRE.wire, wire);
			iInfo.put(FabricCommonInfo.WIRE.callback, isCallback);
			iInfo.put(FabricCommonInfo.WIRE.sourceWireURI, sourceWireURI);
			iInfo.put(FabricCommonInfo.WIRE.targetWireURI, targetWireURI);
			iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);
			iInfo.put(FabricCommonInfo.MODEL.componentModel, componentModel);
			iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
			iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
			iInfo.put(FabricCommonInfo.COMMON.compositeFolder, compositeModel.getFolder());
			iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
			iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
			iInfo.put(FabricCommonInfo.COMMON.requestMessage, normalizedMessage);
			iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());
			// When population returns false, no request is reported and state.context keeps its
			// prior value.
			boolean success = populateInvocationInfo(iInfo);
			if(success) {
				handler.handleRequest(iInfo);
				state.context = iInfo;
			}
		} catch (Exception ex) {
			// Any failure is logged and rethrown wrapped, so it reaches the caller of the
			// intercepted method.
			logger.log(Level.WARNING,"Action preProcess exception [class="+this.getClass().getName()+"]", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Runs after the intercepted call, with thrown set when the application raised an exception.
	 */
	@Override
	public void postProcess(LocalHolder holder, BTMActionState state, Throwable thrown) {
		final InvocationHandler handler = getHandler();
		final Logger logger = getLogger();

		// Only the exact string "SKIP" ends here. Any other context value goes on to the cast
		// below.
		if(state.context instanceof String) {
			if("SKIP".equals(state.context)) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "Post-process stop because pre-process marked SKIP");
				}
				return;
			}
		}
		// A null context means preProcess returned early or population failed, so there is no
		// request to pair a response with.
		InvocationInfo info = (InvocationInfo)state.context;
		
		if(info == null) {
			logger.log(Level.WARNING,"Post-process stop because there is no invocation info available. Most possible reason is that the pre-process failed to finish properly [class"+this.getClass().getName()+"]");
			return;
		}

		// handleResponse runs even when the application threw. holder.ret is passed unchanged.
		try{
			// Callbacks are one-way, so an application exception does not turn the response into a fault
			if(thrown != null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "Exception is thrown from application. THIS IS NOT AN OBSERVER EXCEPTION. CONTINUE ONE WAY POST-PROCESS.");
				}
			}
			handler.handleResponse(info, holder.ret);
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Action preProcess exception [class="+this.getClass().getName()+"]", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Derives the one-way call identity from the keys preProcess stored. It returns false, leaving
	 * the request unreported, when the payload type, target object or target component does not
	 * fit.
	 */
	@Override
	public boolean populateInvocationInfo(InvocationInfo iInfo) {
		final Logger logger = getLogger();

		Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
		String taskDefinitionId = (String)iInfo.get(WorkflowCallbackInfo.PARAM.taskDefinitionId);
		String target = (String)iInfo.get(WorkflowCallbackInfo.PARAM.target);
		String operation = (String)iInfo.get(WorkflowCallbackInfo.PARAM.operation);
		NormalizedMessage normalizedMessage = (NormalizedMessage)iInfo.get(WorkflowCallbackInfo.PARAM.normalizedMessage);

		// Only payload type 0 is accepted. normalizedMessage is non-null here because preProcess
		// rejects null before calling.
		if(normalizedMessage.getPayloadType() != 0) {
			logger.fine("Unknown normalized message payload type. STOP! [payloadType=" + normalizedMessage.getPayloadType() +"]");
			return false;
		}

		if(!(targetObject instanceof ServiceEngine)) {
			logger.fine("targetObject is not ServiceEngine. STOP! [targetObject="+targetObject+"]");
			return false;
		}

		if(iInfo.get(FabricCommonInfo.WIRE.callback, false)) {
			logger.finest("Doing callback");
		}
		
		String sourceWireURI = iInfo.get(FabricCommonInfo.WIRE.sourceWireURI, (String)null);
		String targetWireURI = iInfo.get(FabricCommonInfo.WIRE.targetWireURI, (String)null);
		String sourceComponentName = FabricWldfUtils.getComponentNameFromWireURI(sourceWireURI);
		String targetComponentName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
		String sourceServiceName = FabricWldfUtils.getServiceNameFromWireURI(sourceWireURI);
		String targetServiceName = FabricWldfUtils.getServiceNameFromWireURI(targetWireURI);
		ServiceEngine serviceEngine = (ServiceEngine)targetObject;
		ImplementationType soaImplementationType = serviceEngine.getImplementationType();

		// The source is a fixed marker rather than a name from the source wire, which preProcess
		// always leaves null.
		final String sourceCdiName = ":::::USE_CALLER:::::";
		final String targetCdiName = targetComponentName == null ? targetServiceName : targetComponentName;		

		// With neither name there is nothing to identify the target, so the call is not reported.
		if (targetComponentName == null && targetServiceName == null) {
			logger.fine("No component and service found from target wire. STOP! [sourceWire=" + sourceWireURI + "][targetWire=" + targetWireURI + "][targetComponentName="+targetComponentName+"][targetServiceName="+targetServiceName+"]");
			return false;
		} 

		CompositeModel compositeModel = (CompositeModel)iInfo.get(FabricCommonInfo.MODEL.compositeModel);
		ComponentModel componentModel = compositeModel.getComponent(targetComponentName != null ? targetComponentName : targetServiceName);
		if (componentModel == null) {
			logger.fine("No component model found from target wire [sourceWire="+sourceWireURI+"][targetWire="+targetWireURI+"]");
			return false;
		}

		QName serviceQName = null;
		QName portQName = null;
		QName interfaceQName = null;
		QName operationQName = null;		
		
		QName additionalInterfaceQName = null;
		QName additionalPortQName = null;

		ServiceModel serviceModel = null;
		ReferenceModel referenceModel = null;
		
		// The service is always looked up by the fixed name "TaskService", whatever the target
		// wire says.
		serviceModel = componentModel.getComponentType().getService("TaskService");
		
		// Get service model
		if (serviceModel == null || serviceModel.getInterfaceType() == null) {
			logger.warning("No ServiceModel is found [targetServiceName(hardcoded)=TaskService][targetWire="+ targetWireURI+"]");
		} else {
			// For a callback, the WSDL callback interface is the primary interface. The regular
			// interface is kept as the additional one.
			InterfaceTypeModel model = serviceModel.getInterfaceType();
			if (model instanceof WsdlInterfaceModel) {
				interfaceQName = ((WsdlInterfaceModel)model).getCallbackInterfaceQName();
				
				additionalInterfaceQName = ((WsdlInterfaceModel)model).getInterfaceQName();
			} else {
				logger.warning("ServiceModel is not WsdlInterfaceModel [model="+model+"][targetServiceName(hardcoded)="+"TaskService"+"][targetWire="+ targetWireURI+"]");
			}
		}
		
		
		// Example: interface {urn:x}TaskCb, service name C and operation op give service
		// {urn:x_BTM_GENERATED}C, operation {urn:x}op and port {urn:x_BTM_GENERATED}TaskCb_port.
		// With no interface QName, the namespaces are null, which QName stores as the empty
		// namespace, and both ports stay null.
		final String svcName = getCustomServiceName(targetWireURI);  
		final String svcNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI() + "_BTM_GENERATED";
		serviceQName = new QName(svcNamespaceURI, svcName);					
		
		final String opName = operation;
		final String opNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI();
		operationQName = new QName(opNamespaceURI, opName);
		portQName = interfaceQName == null ? null : new QName(serviceQName.getNamespaceURI(), interfaceQName.getLocalPart() + "_port");
		additionalPortQName = additionalInterfaceQName == null ? null : new QName(serviceQName.getNamespaceURI(), additionalInterfaceQName.getLocalPart() + "_port");
	
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("All QName [serviceQName="+serviceQName+"][portQName="+portQName+"][interfaceQName="+interfaceQName+"][operationQName="+operationQName+"]");
		}
	
		// The call is flagged one-way, matching postProcess, which never turns an application
		// exception into a fault.
		iInfo.isOneWay = true;
		iInfo.operationName = operationQName.getLocalPart();
		iInfo.operationNamespace = operationQName.getNamespaceURI();
		iInfo.serviceName = serviceQName.getLocalPart();
		iInfo.serviceNamespace = serviceQName.getNamespaceURI();
		
		// referenceModel is never assigned in this method, so the value stored is null.
		iInfo.put(FabricCommonInfo.CDI.sourceCdiName, sourceCdiName);
		iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetCdiName);
		iInfo.put(FabricCommonInfo.COMPONENT_TYPE.implementationType, soaImplementationType);
		iInfo.put(FabricCommonInfo.MODEL.componentModel, componentModel);
		iInfo.put(FabricCommonInfo.MODEL.serviceEngine, serviceEngine);
		iInfo.put(FabricCommonInfo.MODEL.serviceModel, serviceModel);
		iInfo.put(FabricCommonInfo.MODEL.referenceModel, referenceModel);
		iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
		iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
		iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
		iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
		iInfo.put(FabricCommonInfo.WSDL.additionalInterfaceQName, additionalInterfaceQName);
		iInfo.put(FabricCommonInfo.WSDL.additionalPortQName, additionalPortQName);
		
		adjustInvocationInfo(iInfo);
		return true;
	}

}
