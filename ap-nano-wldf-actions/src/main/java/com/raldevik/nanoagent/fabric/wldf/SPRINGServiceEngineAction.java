/*
 * Fills an InvocationInfo for a call that reaches a Spring service engine through a wire. It first
 * checks that the target is a ServiceEngine, that the wire is not a callback, and that the target
 * wire URI names a component or a service. It then looks up the target component in the composite
 * model and builds WSDL-style QNames for the service, port, interface and operation from the Java
 * interface of the target service. The results go into the public fields of iInfo and into its
 * keyed entries. When any guard fails, the method returns false before it writes anything.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricComponentInfo;
import com.raldevik.nanoagent.fabric.bootstrap.SPRINGServiceEngineInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.blocks.ServiceEngine;
import oracle.fabric.common.Operation;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.JavaInterfaceModel;
import oracle.fabric.composite.model.ServiceModel;

public class SPRINGServiceEngineAction extends FabricComponentAction implements SPRINGServiceEngineInfo {

	@Override
	public InvocationHandler getHandler() {
		return HANDLER;
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected boolean populateInvocationInfo(InvocationInfo iInfo) {

		Logger logger = getLogger();

		Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
		Operation operation = (Operation) iInfo.get(FabricComponentInfo.PARAM.operation);

		// Returning false at this guard, or at the callback, wire and component guards below,
		// leaves every field and entry of iInfo as it was.
		if (targetObject instanceof ServiceEngine == false) {
			logger.fine("targetObject is not ServiceEngine. [targetObject=" + targetObject + "]");
			return false;
		}

		if (iInfo.get(FabricCommonInfo.WIRE.callback, false)) {
			logger.fine("Callback is not allowed.");
			return false;
		}

		// Both wire URIs default to null. A null URI is passed to the FabricWldfUtils helpers, and
		// each name they return may be null, which the checks below rely on.
		String sourceWireURI = iInfo.get(FabricCommonInfo.WIRE.sourceWireURI, (String) null);
		String targetWireURI = iInfo.get(FabricCommonInfo.WIRE.targetWireURI, (String) null);
		String sourceComponentName = FabricWldfUtils.getComponentNameFromWireURI(sourceWireURI);
		String targetComponentName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
		String sourceServiceName = FabricWldfUtils.getServiceNameFromWireURI(sourceWireURI);
		String targetServiceName = FabricWldfUtils.getServiceNameFromWireURI(targetWireURI);

		ServiceEngine serviceEngine = (ServiceEngine) targetObject;
		ImplementationType soaImplementationType = serviceEngine.getImplementationType();

		String sourceCdiName = null;
		String targetCdiName = null;
		// The source name falls back to the service name when the source wire names no component.
		// The target gets no such fallback and stays null when the target wire has only a service.
		sourceCdiName = ((sourceComponentName == null) ? sourceServiceName : sourceComponentName);
		targetCdiName = targetComponentName;

		if (targetComponentName == null && targetServiceName == null) {
			logger.fine("No component and service found from target wire. [sourceWire=" + sourceWireURI
					+ "][targetWire=" + targetWireURI + "][targetComponentName=" + targetComponentName
					+ "][targetServiceName=" + targetServiceName + "]");
			return false;
		}

		CompositeModel compositeModel = (CompositeModel) iInfo.get(FabricCommonInfo.MODEL.compositeModel);
		// The component is looked up by the component name from the target wire, even when only
		// the service name was found there.
		ComponentModel componentModel = compositeModel.getComponent(targetComponentName);

		if (componentModel == null) {
			logger.fine("No component model found from target wire [sourceWire=" + sourceWireURI + "][targetWire="
					+ targetWireURI + "]");
			return false;
		}

		Definition definition = null;
		QName interfaceQName = null;
		// An interface QName and WSDL definition are derived only for a Java interface. For a
		// missing service model or a non-Java interface, both stay null, a warning is logged, and
		// processing continues.
		ServiceModel serviceModel = componentModel.getComponentType().getService(targetServiceName);
		if (serviceModel != null && serviceModel.getInterfaceType() != null) {
			InterfaceTypeModel model = serviceModel.getInterfaceType();
			if (model instanceof JavaInterfaceModel) {
				String javaInterfaceName = FabricWldfUtils
						.getSpringServiceNameFromInterfaceName((((JavaInterfaceModel) model).getInterfaceName()));
				// The definition is found in the composite by the Spring service name derived from
				// the Java interface name, and its namespace becomes the interface namespace.
				definition = FabricWldfUtils.getDefinitionForSpring(compositeModel, javaInterfaceName);
				String namespaceURI = FabricWldfUtils.getSpringServiceNamespaceURI(definition);
				interfaceQName = new QName(namespaceURI, javaInterfaceName);
			} else {
				logger.warning("ServiceModel is not JavaInterfaceModel [model=" + model + "][targetServiceName="
						+ targetServiceName + "][targetWire=" + targetWireURI + "]");
			}
		} else {
			logger.warning("No ServiceModel is found [targetServiceName=" + targetServiceName + "][targetWire="
					+ targetWireURI + "]");
		}


		String svcName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
		// The service namespace is the interface namespace plus "_BTM_GENERATED", so "urn:calc"
		// becomes "urn:calc_BTM_GENERATED". With no interface QName it is null, which QName stores
		// as the empty namespace.
		String svcNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI() + "_BTM_GENERATED";
		QName serviceQName = new QName(svcNamespaceURI, svcName);

		String opName = operation.getName();
		String opNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI();
		QName operationQName = new QName(opNamespaceURI, opName);

		// The port shares the service namespace and appends "_port" to the service's local part,
		// so component "Calc" gives port "Calc_port".
		QName portQName = new QName(serviceQName.getNamespaceURI(), serviceQName.getLocalPart() + "_port");

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("All QName [serviceQName=" + serviceQName + "][portQName=" + portQName + "][interfaceQName="
					+ interfaceQName + "][operationQName=" + operationQName + "]");
		}

		// The call is treated as one-way only when the intercepted method name is exactly "post".
		// Every other method counts as request-response.
		iInfo.isOneWay = ("post".equals(iInfo.get(FabricCommonInfo.COMMON.methodName)));
		iInfo.operationName = operationQName.getLocalPart();
		iInfo.operationNamespace = operationQName.getNamespaceURI();
		iInfo.serviceName = serviceQName.getLocalPart();
		iInfo.serviceNamespace = serviceQName.getNamespaceURI();

		iInfo.put(FabricCommonInfo.CDI.sourceCdiName, sourceCdiName);
		iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetCdiName);
		iInfo.put(FabricCommonInfo.COMPONENT_TYPE.implementationType, soaImplementationType);
		iInfo.put(FabricCommonInfo.MODEL.componentModel, componentModel);
		iInfo.put(FabricCommonInfo.MODEL.serviceEngine, serviceEngine);
		iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
		iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
		iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
		iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
		iInfo.put(FabricCommonInfo.WSDL.definition, definition);

		return true;
	}

}
