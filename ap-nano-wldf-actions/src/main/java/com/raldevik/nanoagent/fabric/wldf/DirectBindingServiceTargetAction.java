/*
 * Reports inbound direct-binding entry calls, whose arguments are a path string, an operation name
 * and a message. preProcess drops calls whose target has no binding type or that have null
 * arguments, and builds a SERVER InvocationInfo for the rest. populateInvocationInfo resolves the
 * service model through SOADirectAddress and the component's mesh to fill in the QNames and
 * composite details, and it returns false whenever a piece is missing. Only on success is the info
 * passed to handleRequest and stored in state.context. postProcess then reports a fault or a
 * response from it.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.DirectBindingServiceTargetInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.fabric.blocks.BindingComponent;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.mesh.FabricMesh;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;
import oracle.integration.platform.blocks.direct.DirectEntryBindingComponent;
import oracle.integration.platform.blocks.direct.SOADirectAddress;

public class DirectBindingServiceTargetAction extends BTMAroundAction implements DirectBindingServiceTargetInfo {
    public InvocationHandler getHandler() {
        return HANDLER;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    public void preProcess(LocalHolder holder, BTMActionState state) {
        InvocationHandler handler = getHandler();
        Logger logger = getLogger();

        try {
            Object targetObject = getThis(holder, state);
            String methodName = holder.jp.getMethodName();

            if(logger.isLoggable(Level.FINEST)) {
                Class interceptedClass = getJoinpointClass(holder);
                logger.finest("Action preProcess [targetClass=" + targetObject.getClass().getSimpleName() + "]" +
                        "[interceptedClass=" + interceptedClass + "]" +
                        "[method=" + methodName + "]");
            }
            // Arguments are positional: 0 is the path info, 1 is the operation name and 2 is the
            // message.
            String pathInfoStr = (String) getParam(holder, state, 0);
            String operationName = (String) getParam(holder, state, 1);
            NormalizedMessage normalizedMessage = (NormalizedMessage) getParam(holder, state, 2);

            BindingType soaBindingType = null;

            // Targets that are not BindingComponents, or that report a null binding type, are
            // skipped quietly at FINER level with nothing reported.
            if(targetObject instanceof BindingComponent) {
                soaBindingType = ((BindingComponent)targetObject).getBindingType();
            } else {
                soaBindingType = null;
            }
            if(soaBindingType == null) {
                logger.finer("Component is not BindingComponent.");
                return;
            }

            if(logger.isLoggable(Level.FINE)) {
                logger.fine("Component found [soaBindingType=" + soaBindingType+ "]");
            }

            // With any null argument nothing is reported, and postProcess later logs that the
            // context is null.
            if( pathInfoStr == null || operationName == null || normalizedMessage == null) {
                logger.warning("Cannot process due to null parameter. [componentType=" + soaBindingType+ "]" +
                        "[pathInfoStr=" + pathInfoStr + "]" +
                        "[operationName=" + operationName + "[normalizedMessage" + normalizedMessage + "]");
                return;
            }

            InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "SERVER");

            iInfo.put(DirectBindingServiceTargetInfo.PARAM.pathInfoStr, pathInfoStr);
            iInfo.put(DirectBindingServiceTargetInfo.PARAM.operationName, operationName);
            iInfo.put(DirectBindingServiceTargetInfo.PARAM.normalizedMessage, normalizedMessage);

            iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
            iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
            iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
            iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());

            // On false neither handleRequest runs nor state.context is set, so postProcess warns
            // and returns.
            boolean success = populateInvocationInfo(iInfo);
            if(success) {
                // handleRequest
                handler.handleRequest(iInfo);
                state.context = iInfo;
            }
        } catch(Exception ex) {
            // The exception is logged, printed to standard error and rethrown wrapped in a
            // RuntimeException into the intercepted call.
            logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]",ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
        InvocationHandler handler = getHandler();
        Logger logger = getLogger();

        InvocationInfo iInfo = (InvocationInfo) state.context;
        // A null context means preProcess skipped or rejected the call, so there is nothing to
        // close out.
        if(iInfo == null) {
            logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
            return;
        }

        try {
            // The fault and response branches mirror the outbound action: a non-NormalizedMessage
            // return value is reported as a null response.
            if(t!=null) {
                handler.handleFault(iInfo, t);
            } else if(!iInfo.isOneWay) {
                // output message for two-way
                Object resp = holder.ret;
                if(resp != null && resp instanceof NormalizedMessage) {
                    handler.handleResponse(iInfo, resp);
                } else {
                    if(logger.isLoggable(Level.FINEST)) {
                        logger.finest("Response is not NormalizedMessage. Handle response as oneWay. [response" + resp + "]");
                    }
                    handler.handleResponse(iInfo, null);
                }
            } else {
                logger.finest("Response for oneWay");
                handler.handleResponse(iInfo, null);
            }
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Action postProcess exception [class=" + this.getClass().getName() + "]",ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns false for any missing model piece, so no request is reported. A Throwable raised
     * after those checks is logged and the method also returns false, so no request is reported.
     */
    public boolean populateInvocationInfo(InvocationInfo iInfo)  throws Exception {
        Logger logger = getLogger();

        try {
            Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
            String pathInfoStr = (String)iInfo.get(DirectBindingServiceTargetInfo.PARAM.pathInfoStr);
            String operationName = (String)iInfo.get(DirectBindingServiceTargetInfo.PARAM.operationName);
            NormalizedMessage normalizedMessage = (NormalizedMessage)iInfo.get(DirectBindingServiceTargetInfo.PARAM.normalizedMessage);

            // preProcess accepts any BindingComponent, but only a DirectEntryBindingComponent gets
            // past this point.
            if(! (targetObject instanceof DirectEntryBindingComponent)) {
                logger.warning("Target Object is not DirectEntryBindingComponent. [targetObject=" + targetObject + "]");
                return false;
            }

            DirectEntryBindingComponent debc = (DirectEntryBindingComponent) targetObject;

            BindingType soaBindingType = debc.getBindingType();

            FabricMesh mesh = debc.getMesh();

            // The path string is parsed into a direct address. If it names no service, this
            // returns false without logging anything.
            SOADirectAddress directBindingAddress = new SOADirectAddress(pathInfoStr);
            ServiceModel serviceModel = null;
            InterfaceTypeModel intType = null;
            if(directBindingAddress.getService() == null) {
                return false;
            }
            try {
                // If the mesh lookup fails, the exception is logged and false is returned instead
                // of letting it propagate.
                serviceModel = directBindingAddress.getServiceModel(mesh);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]",e);
                return false;
            }
            if(serviceModel == null) {
                logger.warning("The serviceModel is null.");
                return false;
            }
            intType = serviceModel.getInterfaceType();
            if(intType == null) {
                logger.warning("The interface type is null.");
                return false;
            }
            QName interfaceQName = ((WsdlInterfaceModel)intType).getInterfaceQName();
            if(interfaceQName == null) {
                logger.warning("The interfaceQName is null.");
                return false;
            }
            CompositeModel compositeModel = serviceModel.getComposite();
            if(compositeModel == null) {
                logger.warning("The compositeModel is null.");
                return false;
            }
            
            // The service namespace is the interface namespace plus "_BTM_GENERATED", while the
            // operation keeps the plain namespace. For example, interface "urn:a", service "Svc"
            // and operation "op" give {urn:a_BTM_GENERATED}Svc, {urn:a_BTM_GENERATED}Svc_port and
            // {urn:a}op.
            QName serviceQName = new QName(interfaceQName.getNamespaceURI() + "_BTM_GENERATED", serviceModel.getName());
            QName portQName = new QName(serviceQName.getNamespaceURI(), serviceQName.getLocalPart()+"_port");
            QName operationQName = new QName(interfaceQName.getNamespaceURI(), operationName);
      
            // As with the outbound action, only a method named "post" is one-way.
            iInfo.isOneWay  = "post".equals(iInfo.get(FabricCommonInfo.COMMON.methodName));

            iInfo.serviceName = serviceQName.getLocalPart();
            iInfo.serviceNamespace = serviceQName.getNamespaceURI();
            iInfo.operationName = operationQName.getLocalPart();
            iInfo.operationNamespace = operationQName.getNamespaceURI();

            // The source CDI name is a fixed marker string, and the target CDI name is the service
            // model's name.
            iInfo.put(FabricCommonInfo.CDI.sourceCdiName, ":::::USE_CALLER:::::");
            iInfo.put(FabricCommonInfo.CDI.targetCdiName, serviceModel.getName());


            iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);

            iInfo.put(FabricCommonInfo.MODEL.compositeModel, serviceModel.getComposite());
            iInfo.put(FabricCommonInfo.MODEL.serviceTarget, debc);

            iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
            iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
            iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
            iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
            iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
            iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
            // The request message is the same NormalizedMessage captured from argument 2.
            iInfo.put(FabricCommonInfo.COMMON.requestMessage, iInfo.get(DirectBindingServiceTargetInfo.PARAM.normalizedMessage));
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]",t);
            return false;
        }

        return true;
    }

    /**
     * Returns the same HANDLER as getHandler.
     */
    protected InvocationHandler getInvocationHandler(){
        return HANDLER;
    }
}
