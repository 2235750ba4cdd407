/*
 * Fills an InvocationInfo for a call whose target is a ReferenceTarget, using the wire URIs, the
 * invoked operation and the composite model already stored in it. Subclasses inherit
 * populateInvocationInfo. It takes source and target names from the wire URIs through
 * FabricWldfUtils and looks up the reference model by the target service name. It then builds
 * service, port and operation QNames from the namespace of the reference's WSDL interface. The
 * results go into the public fields of iInfo and are also stored under FabricCommonInfo keys, so
 * later steps can read either.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricComponentInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.ReferenceTarget;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;

public abstract class BaseReferenceTargetAction extends FabricComponentAction {

    /**
     * Fills iInfo for a call on a ReferenceTarget. Returns false and sets nothing when the target
     * is some other type, or when the target wire gives no service name.
     */
    protected boolean populateInvocationInfo(InvocationInfo iInfo) {
        final Logger logger = getLogger();

        Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
        NormalizedMessage normalizedMessage = (NormalizedMessage) iInfo.get(FabricComponentInfo.PARAM.normalizedMessage);
        InvocationContext invContext = (InvocationContext) iInfo.get(FabricComponentInfo.PARAM.invContext);
        Operation operation = (Operation) iInfo.get(FabricComponentInfo.PARAM.operation);

        // Filter story by component method
        if (!(targetObject instanceof ReferenceTarget)) {
            logger.fine("targetObject is not ReferenceTarget. [targetObject=" + targetObject + "]");
            return (false);
        }

        // Both wire URIs default to null when iInfo holds no value for them.
        String sourceWireURI =iInfo.get(FabricCommonInfo.WIRE.sourceWireURI, (String) null);
        String targetWireURI =iInfo.get(FabricCommonInfo.WIRE.targetWireURI, (String) null);
        String sourceComponentName = FabricWldfUtils.getComponentNameFromWireURI(sourceWireURI);
        String targetComponentName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
        String sourceServiceName = FabricWldfUtils.getServiceNameFromWireURI(sourceWireURI);
        String targetServiceName = FabricWldfUtils.getServiceNameFromWireURI(targetWireURI);
        ReferenceTarget referenceTarget = (ReferenceTarget) targetObject;
        BindingType soaBindingType = referenceTarget.getBindingType();
        // The source is named by its component when the wire yields one, and otherwise by its
        // service name.
        String sourceCdiName = (sourceComponentName == null) ? sourceServiceName : sourceComponentName;
        // The target is named by the whole target wire URI, not by a parsed component name.
        String targetCdiName = targetWireURI;

        // The service name is required below, so the call is skipped when the target wire has none.
        if (targetServiceName == null) {
            logger.fine("No component and service found from target wire. " + "[sourceWire=" +
                        sourceWireURI + "]" + "[targetWire=" + targetWireURI + "]" +
                        "[targetComponentName=" + targetComponentName + "]" +
                        "[targetServiceName=" + targetServiceName + "]");
            return (false);
        }

        // Get additional information from Composite model
        CompositeModel compositeModel =(CompositeModel)iInfo.get(FabricCommonInfo.MODEL.compositeModel);
        // The reference is looked up by the target service name. A null result is handled below
        // and leads to null namespaces rather than an early return.
        ReferenceModel referenceModel = compositeModel.getReference(targetServiceName);

        QName interfaceQName;
        // interfaceQName stays null unless the reference has a WSDL interface. Each null case only
        // logs a warning, and the call is still recorded.
        if (referenceModel != null && referenceModel.getInterfaceType() != null) {
            InterfaceTypeModel model = referenceModel.getInterfaceType();
            if (model instanceof WsdlInterfaceModel) {
                interfaceQName = ((WsdlInterfaceModel) model).getInterfaceQName();
            } else {
                interfaceQName = null;
                String msg =
                    "ReferenceModel is not WsdlInterfaceModel [model=" + model + "][targetServiceName=" +
                    targetServiceName + "][targetWire=" + targetWireURI + "]";
                logger.warning(msg);
            }
        } else {
            interfaceQName = null;
            logger.warning("No ReferenceModel is found [targetServiceName=" + targetServiceName +
                           "][targetWire=" + targetWireURI + "]");
        }

        // Set all QName

        String svcName = targetServiceName;
        // For an interface namespace "urn:a", the service namespace becomes "urn:a_BTM_GENERATED".
        // With no interface, the namespace argument is null.
        String svcNamespaceURI = (interfaceQName == null) ? null : (interfaceQName.getNamespaceURI() + "_BTM_GENERATED");

        // QName turns a null namespace into the empty string, so getNamespaceURI later returns ""
        // rather than null.
        QName serviceQName = new QName(svcNamespaceURI, svcName);

        // The operation QName uses the plain interface namespace, without the generated suffix
        // that the service namespace carries.
        String opName = operation.getName();
        String opNamespaceURI = (interfaceQName == null) ? null : interfaceQName.getNamespaceURI();

        QName operationQName = new QName(opNamespaceURI, opName);

        // The port shares the service namespace and appends "_port" to the service name, so
        // service "Quote" gives port "Quote_port".
        QName portQName = new QName(serviceQName.getNamespaceURI(), serviceQName.getLocalPart() + "_port");

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("All QName [serviceQName=" + serviceQName + "][portQName=" + portQName +
                          "][interfaceQName=" + interfaceQName + "][operationQName=" +
                          operationQName + "]");
        }

        // Set INvocationInfo
        iInfo.isOneWay =
                "post".equals(iInfo.get(FabricCommonInfo.COMMON.methodName));
        // The call counts as one-way only when the recorded method name is exactly "post". The
        // public fields get just local parts and namespaces, while the full QNames go under the
        // WSDL keys below.
        iInfo.operationName = operationQName.getLocalPart();
        iInfo.operationNamespace = operationQName.getNamespaceURI();
        iInfo.serviceName = serviceQName.getLocalPart();
        iInfo.serviceNamespace = serviceQName.getNamespaceURI();

        // Set all required information in InvocationInfo
        iInfo.put(FabricCommonInfo.CDI.sourceCdiName, sourceCdiName);
        // referenceModel and interfaceQName may be stored as null here when no WSDL interface was
        // found.
        iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetCdiName);
        iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
        iInfo.put(FabricCommonInfo.MODEL.referenceModel, referenceModel);
        iInfo.put(FabricCommonInfo.MODEL.referenceTarget, referenceTarget);
        iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
        iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
        iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
        iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);

        return (true);
    }
}
