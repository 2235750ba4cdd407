/*
 * Builds the invocation details for a call into a Fabric service engine from values already held
 * in an InvocationInfo. populateInvocationInfo first checks the payload type and the target
 * object. It then splits the source and target wire URIs into component and service names and
 * looks up the target component model. From that model it takes the WSDL interface, through the
 * component's reference for a callback and through its service otherwise. It derives service, port
 * and operation QNames, writes them and the models back into the InvocationInfo, and calls
 * adjustInvocationInfo last, so subclasses can override that hook or getCustomServiceName to
 * change what is stored.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricComponentInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.blocks.ServiceEngine;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;

public abstract class FabricServiceEngineAction extends FabricComponentAction
  implements FabricComponentInfo
{
  /**
   * Joins the component and service parts of the wire URI with an underscore, so "Comp/svc" gives
   * "Comp_svc".
   */
  protected String getCustomServiceName(String targetWireURI)
  {
    return FabricWldfUtils.buildBtmServiceNameFromWireURI(targetWireURI);
  }

  /**
   * Runs after every WSDL key has been stored, so by default this discards the additional
   * interface and port names for any subclass that does not override it.
   */
  protected void adjustInvocationInfo(InvocationInfo iInfo)
  {
    iInfo.remove(FabricCommonInfo.WSDL.additionalInterfaceQName);
    iInfo.remove(FabricCommonInfo.WSDL.additionalPortQName);
  }

  /**
   * Returns false, writing nothing, when the payload type is not 0, the target is not a
   * ServiceEngine, the target wire is null, or the composite has no component model for the target
   * component; otherwise it stores all results and returns true.
   */
  protected boolean populateInvocationInfo(InvocationInfo iInfo)
    throws Exception
  {
    Logger logger = getLogger();
    Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
    NormalizedMessage normalizedMessage = (NormalizedMessage)iInfo.get(FabricComponentInfo.PARAM.normalizedMessage);
    InvocationContext invContext = (InvocationContext)iInfo.get(FabricComponentInfo.PARAM.invContext);
    Operation operation = (Operation)iInfo.get(FabricComponentInfo.PARAM.operation);

    // Only payload type 0 is handled, and any other value stops processing here.
    if (normalizedMessage.getPayloadType() != 0) {
      logger.fine("Unknown normalized message payload type. STOP! [payloadType=" + normalizedMessage.getPayloadType() + "]");
      return false;
    }

    if (!(targetObject instanceof ServiceEngine)) {
      logger.fine("targetObject is not ServiceEngine. STOP! [targetObject=" + targetObject + "]");
      return false;
    }

    // This read only logs, and the same flag is read again further down to choose between the
    // reference and the service path.
    if (iInfo.get(FabricCommonInfo.WIRE.callback, Boolean.valueOf(false)).booleanValue()) {
      logger.fine("Doing callback");
    }

    String sourceWireURI = iInfo.get(FabricCommonInfo.WIRE.sourceWireURI, (String)null);
    String targetWireURI = iInfo.get(FabricCommonInfo.WIRE.targetWireURI, (String)null);
    String sourceComponentName = FabricWldfUtils.getComponentNameFromWireURI(sourceWireURI);
    String targetComponentName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
    String sourceServiceName = FabricWldfUtils.getServiceNameFromWireURI(sourceWireURI);
    String targetServiceName = FabricWldfUtils.getServiceNameFromWireURI(targetWireURI);
    ServiceEngine serviceEngine = (ServiceEngine)targetObject;
    ImplementationType soaImplementationType = serviceEngine.getImplementationType();
    // A source wire with no slash past its first character has no component part, so its whole
    // text is used, e.g. "Svc" gives "Svc"; the target CDI name has no such fallback and may be
    // null.
    String sourceCdiName = sourceComponentName == null ? sourceServiceName : sourceComponentName;
    String targetCdiName = targetComponentName;

    // Any non-null URI yields at least one of the two names, so this stops only when the target
    // wire URI itself is null.
    if ((targetComponentName == null) && (targetServiceName == null)) {
      logger.fine("No component and service found from target wire. STOP! [sourceWire=" + sourceWireURI + "][targetWire=" + targetWireURI + "][targetComponentName=" + targetComponentName + "][targetServiceName=" + targetServiceName + "]");

      return false;
    }

    CompositeModel compositeModel = (CompositeModel)iInfo.get(FabricCommonInfo.MODEL.compositeModel);
    // A target URI with no slash past its first character reaches this lookup with a null
    // component name.
    ComponentModel componentModel = compositeModel.getComponent(targetComponentName);

    if (componentModel == null) {
      logger.fine("No component model found from target wire [sourceWire=" + sourceWireURI + "][targetWire=" + targetWireURI + "]");

      return false;
    }

    QName additionalPortQName = null;
    QName additionalInterfaceQName = null;
    boolean isCallback = iInfo.get(FabricCommonInfo.WIRE.callback, Boolean.valueOf(false)).booleanValue();

    ReferenceModel referenceModel = null;
    ServiceModel serviceModel = null;
    QName interfaceQName;
    // A callback resolves through the reference named by the target service and takes its callback
    // interface. An ordinary call resolves through the service, takes its main interface, and
    // keeps the callback interface as the additional one.
    if (isCallback) {
      referenceModel = componentModel.getComponentType().getReference(targetServiceName);
      if ((referenceModel != null) && (referenceModel.getInterfaceType() != null)) {
        InterfaceTypeModel model = referenceModel.getInterfaceType();

        if (model instanceof WsdlInterfaceModel) { 
        	interfaceQName = ((WsdlInterfaceModel)model).getCallbackInterfaceQName();
        }
        else {
          interfaceQName = null;
          logger.warning("ServiceModel is not WsdlInterfaceModel [model=" + model + "][targetServiceName=" + targetServiceName + "][targetWire=" + targetWireURI + "]");
        }
      } else {
        interfaceQName = null;
        logger.warning("No ServiceModel is found [targetServiceName=" + targetServiceName + "][targetWire=" + targetWireURI + "]");
      }
    } else {
      serviceModel = componentModel.getComponentType().getService(targetServiceName);
      if ((serviceModel != null) && (serviceModel.getInterfaceType() != null)) {
        InterfaceTypeModel model = serviceModel.getInterfaceType();

        if (model instanceof WsdlInterfaceModel) {
          interfaceQName = ((WsdlInterfaceModel)model).getInterfaceQName();
          additionalInterfaceQName = ((WsdlInterfaceModel)model).getCallbackInterfaceQName();
        }
        else {
          interfaceQName = null;
          logger.warning("ReferenceModel is not WsdlInterfaceModel [model=" + model + "][targetServiceName=" + targetServiceName + "][targetWire=" + targetWireURI + "]");
        }
      } else {
        interfaceQName = null;
        logger.warning("No ReferenceModel is found [targetServiceName=" + targetServiceName + "][targetWire=" + targetWireURI + "]");
      }

    }

    // For a callback on "Comp/svc" this becomes "Comp_svc_CALLBACK".
    String svcName = getCustomServiceName(targetWireURI);
    svcName = svcName + (isCallback ? "_CALLBACK" : "");

    // With interface namespace "urn:a", the service namespace is "urn:a_BTM_GENERATED" while the
    // operation keeps "urn:a"; without an interface both are null, which QName stores as
    // XMLConstants.NULL_NS_URI.
    String svcNamespaceURI = interfaceQName == null ? null : new StringBuilder().append(interfaceQName.getNamespaceURI()).append("_BTM_GENERATED").toString();
    QName serviceQName = new QName(svcNamespaceURI, svcName);
    String opName = operation.getName();
    String opNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI();
    QName operationQName = new QName(opNamespaceURI, opName);
    QName portQName;
    // Workflow ports with a resolved interface take the interface local part, plus one for the
    // additional interface. Others take the service local part, e.g. "Comp_svc_port".
    if ((this instanceof WorkflowServiceEngineAction) && (interfaceQName != null))
    {
      portQName = new QName(serviceQName.getNamespaceURI(), interfaceQName.getLocalPart() + "_port");
      // Set only when the service path found a callback interface, so callbacks never get an
      // additional port.
      additionalPortQName = additionalInterfaceQName == null ? null : new QName(serviceQName.getNamespaceURI(), additionalInterfaceQName.getLocalPart() + "_port");
    }
    else
    {
      portQName = new QName(serviceQName.getNamespaceURI(), serviceQName.getLocalPart() + "_port");
      additionalPortQName = null;
    }
    // The guard skips building the long message string when FINEST is off.
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("All QName [serviceQName=" + serviceQName + "][portQName=" + portQName + "][interfaceQName=" + interfaceQName + "][operationQName=" + operationQName + "]");
    }

    // The call counts as one-way only when the intercepted method name is exactly "post"; any
    // other name, or none, counts as request-response.
    iInfo.isOneWay = "post".equals(iInfo.get(FabricCommonInfo.COMMON.methodName));
    iInfo.operationName = operationQName.getLocalPart();
    iInfo.operationNamespace = operationQName.getNamespaceURI();
    iInfo.serviceName = serviceQName.getLocalPart();
    iInfo.serviceNamespace = serviceQName.getNamespaceURI();

    // Some stored values can be null: serviceModel on the callback path, referenceModel otherwise,
    // and interfaceQName when no WSDL interface was resolved.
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

    // Called after every put, so an override sees the complete set of keys and can alter it.
    adjustInvocationInfo(iInfo);

    return true;
  }
}
