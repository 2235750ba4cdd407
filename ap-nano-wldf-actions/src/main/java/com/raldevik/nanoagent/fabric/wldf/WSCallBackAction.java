/*
 * Filters and describes callback invocations that arrive on entry binding components.
 * populateInvocationInfo reads the target object, normalized message, invocation context,
 * operation, wire flags and composite model already stored in iInfo. It rejects anything that is
 * not a payload-type-0 callback with a usable target wire. It then derives the service, port and
 * operation QNames from the target service's WSDL callback interface and writes them back into
 * iInfo. Handler and logger are supplied through getHandler and getLogger.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricComponentInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WSCallBackInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.ServiceTarget;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;
import oracle.integration.platform.blocks.direct.DirectEntryBindingComponent;
import oracle.integration.platform.blocks.soap.WebServiceEntryBindingComponent;

/**
 *	BTM patch point from here
 * 
 *  Inbound for CereCallBack
 *  WSEntryAction WSACallBackAction
 *
 */
public class WSCallBackAction extends FabricComponentAction implements WSCallBackInfo {

    @Override
    public InvocationHandler getHandler(){
        return HANDLER;
    }

    @Override
    public Logger getLogger(){
        return LOGGER;
    }

    /**
     * Accepts only callbacks on web-service or direct entry binding components with payload type
     * 0. Otherwise it returns false before setting any invocation field. The composite model must
     * already be in iInfo.
     */
    @Override
    protected boolean populateInvocationInfo(InvocationInfo iInfo) {

        Logger logger = getLogger();

        Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
        NormalizedMessage normalizedMessage = (NormalizedMessage) iInfo.get(FabricComponentInfo.PARAM.normalizedMessage);
        InvocationContext invContext = (InvocationContext) iInfo.get(FabricComponentInfo.PARAM.invContext);
        // normalizedMessage and operation must be non-null. The payload check and
        // operation.getName() below dereference them with no null guard.
        Operation operation = (Operation) iInfo.get(FabricComponentInfo.PARAM.operation);

        // Payload type
        if (normalizedMessage.getPayloadType() != 0) {
            // Only payload type 0 is handled
            logger.fine("Unknown normalized message payload type. STOP!"
                    + " [payloadType=" + normalizedMessage.getPayloadType()+"]");
            return false;
        }

        // Target object
        if (!(targetObject instanceof WebServiceEntryBindingComponent ||
                targetObject instanceof DirectEntryBindingComponent)) {
            logger.fine("targetObject is not WebServiceEntryBindingComponent. STOP!"
                    + " [targetObject="+targetObject+"]");
            return false;
        }

        // Callback
        if (!iInfo.get(FabricCommonInfo.WIRE.callback, Boolean.valueOf(false))) {
            logger.fine("Must be callback. STOP!");
            return false;
        }

        // Source/target wire URI
        String sourceWireURI = iInfo.get(FabricCommonInfo.WIRE.sourceWireURI, (String) null);
        String targetWireURI = iInfo.get(FabricCommonInfo.WIRE.targetWireURI, (String) null);

        // Source/target component, service name
        String sourceComponentName = FabricWldfUtils.getComponentNameFromWireURI(sourceWireURI);
        // Component and service names are parsed separately from each wire URI, and either may
        // come back null. The fallback and the stop check below handle those cases.
        String targetComponentName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
        String sourceServiceName = FabricWldfUtils.getServiceNameFromWireURI(sourceWireURI);
        String targetServiceName = FabricWldfUtils.getServiceNameFromWireURI(targetWireURI);

        // Model
        ServiceTarget serviceTarget = (ServiceTarget) targetObject;
        // Only the two entry binding types pass the check above, so this cast relies on both of
        // them being ServiceTargets. Any other type would throw ClassCastException here.
        BindingType soaBindingType = serviceTarget.getBindingType();

        // The source falls back to the service name when the wire URI has no component. The target
        // CDI name is the whole wire URI.
        String sourceCdiName = (sourceComponentName == null) ? sourceServiceName : sourceComponentName;
        String targetCdiName = targetWireURI;

        // Stop if neither target component name nor target service name is found
        if (targetComponentName == null && targetServiceName == null) {
            logger.fine("No component and service found from target wire. STOP!"
                    + " [sourceWire="+sourceWireURI+"]"
                    + "[targetWire="+targetWireURI+"]"
                    + "[targetComponentName="+targetComponentName+"]"
                    + "[targetServiceName="+targetServiceName+"]");
            return false;
        }

        // Callback interface QName from the service model
        CompositeModel compositeModel = (CompositeModel) iInfo.get(FabricCommonInfo.MODEL.compositeModel);
        // The composite model must be present or this line throws. targetServiceName can be null
        // when only a component name was found. A null ServiceModel result falls into the warning
        // branch and leaves interfaceQName null rather than stopping.
        ServiceModel serviceModel = compositeModel.getService(targetServiceName);
        javax.xml.namespace.QName interfaceQName = null;
        // Without a WSDL interface model, interfaceQName stays null. The service and operation
        // namespaces are then null, and QName stores them as empty.
        if (serviceModel != null && serviceModel.getInterfaceType() != null)
        {
            InterfaceTypeModel model = serviceModel.getInterfaceType();
            if (model instanceof WsdlInterfaceModel)
            {
                interfaceQName = ((WsdlInterfaceModel) model).getCallbackInterfaceQName();
            }
            else
            {
                logger.warning("ServiceModel is not WsdlInterfaceModel"
                        + " [model="+model+"]"
                        + "[targetServiceName="+targetServiceName+"]"
                        + "[targetWire="+targetWireURI+"]");
            }
        }
        else
        {
            logger.warning("No ServiceModel is found"
                    + " [targetServiceName="+targetServiceName+"]"
                    + "[targetWire="+targetWireURI+"]");
        }

        // Make QName
        String svcName = targetServiceName+"_CALLBACK";
        // The service namespace is the interface namespace plus a suffix. For example, interface
        // {urn:cb}CbIface and service OrderSvc give {urn:cb_BTM_GENERATED}OrderSvc_CALLBACK. A
        // null targetServiceName becomes the text "null_CALLBACK" through string concatenation.
        String svcNamespaceURI = (interfaceQName == null) ? null : (interfaceQName.getNamespaceURI()+"_BTM_GENERATED");
        QName serviceQName = new QName(svcNamespaceURI, svcName);

        String opName = operation.getName();
        // The operation keeps the interface namespace without the suffix, so it differs from the
        // service namespace. For example, operation onResult becomes {urn:cb}onResult.
        String opNamespaceURI = (interfaceQName == null) ? null : (interfaceQName.getNamespaceURI());
        QName operationQName = new QName(opNamespaceURI, opName);

        // Port name is the service name with a _port suffix
        QName portQName = new QName(serviceQName.getNamespaceURI(), serviceQName.getLocalPart()+"_port");

        // The level check avoids building this long message when FINEST is off.
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("All QName"
                    + " [serviceQName="+serviceQName+"]"
                    + "[portQName="+portQName+"]"
                    + "[interfaceQName="+interfaceQName+"]"
                    + "[operationQName="+operationQName+"]");
        }

        // A "post" method is a one-way operation
        iInfo.isOneWay = "post".equals(iInfo.get(FabricCommonInfo.COMMON.methodName));

        // Set invocation info
        iInfo.operationName = operationQName.getLocalPart();
        // Every field is set only after all the stop checks have passed. A false return therefore
        // leaves the operation and service fields and the WSDL keys untouched.
        iInfo.operationNamespace = operationQName.getNamespaceURI();
        iInfo.serviceName = serviceQName.getLocalPart();
        iInfo.serviceNamespace = serviceQName.getNamespaceURI();
        iInfo.put(FabricCommonInfo.CDI.sourceCdiName, sourceCdiName);
        iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetCdiName);

        iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
        iInfo.put(FabricCommonInfo.MODEL.serviceModel, serviceModel);
        iInfo.put(FabricCommonInfo.MODEL.serviceTarget, serviceTarget);

        iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
        iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
        // interfaceQName is stored even when it is null, for callers that read it.
        iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
        iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);

        // Returning true tells the caller that iInfo is complete for this callback.
        return true;
    }

}
