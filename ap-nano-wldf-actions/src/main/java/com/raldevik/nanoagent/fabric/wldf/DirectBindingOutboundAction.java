/*
 * Reports outbound direct-binding calls in two steps tied together by a per-thread slot. When the
 * intercepted class is constructed, its DirectBindingModel is read into a DirectBindingInfo and
 * parked in that slot. The next non-constructor call on the same thread takes the info out of the
 * slot and builds a CLIENT InvocationInfo from it. It derives the service, port, interface and
 * operation QNames, passes the info to handleRequest and keeps it in state.context. postProcess
 * then reports a fault or a response from that context, so the constructor has to run on the
 * calling thread before the invoke call.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.DirectBindingOutboundInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.xml.namespace.QName;

import oracle.fabric.blocks.BindingType;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.composite.model.DirectBindingModel;
import oracle.fabric.composite.model.InterfaceTypeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.WsdlInterfaceModel;

public class DirectBindingOutboundAction extends BTMAroundAction implements DirectBindingOutboundInfo {
    /**
     * Holds the connection values captured at construction time. It is an inner, non-static class,
     * so each instance is tied to an enclosing action, which populateDirectInfo supplies.
     */
    public class DirectBindingInfo {
        public String connectionFactory;
        public String address;
        public String providerUrl;
        public String namespaceURI;
        public BindingType bindingType;

        public DirectBindingInfo(String connectionFactory, String address, String providerUrl, String namespaceURI, BindingType bindingType) {
            this.connectionFactory = connectionFactory;
            this.address = address;
            this.providerUrl = providerUrl;
            this.namespaceURI = namespaceURI;
            this.bindingType = bindingType;
        }
    }

    /**
     * This is static, so it is shared by every instance of this action on a thread.
     * populateDirectInfo fills it, and preProcess empties it once the value has been copied into
     * an InvocationInfo.
     */
    private static ThreadLocal<DirectBindingInfo> directInfo = new ThreadLocal<DirectBindingInfo>();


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

            // At the constructor join point only the model is captured and nothing is reported.
            // state.context stays null, and postProcess sees the freshly set slot and returns
            // without a warning.
            if(methodName.equals("<init>")) {
                // constructor
               populateDirectInfo(holder, state);
               return;
            }

            // For the non-constructor join points, argument 0 is the operation name and argument 1
            // is the message.
            String operationName = (String) getParam(holder, state, 0);
            NormalizedMessage normalizedMessage = (NormalizedMessage) getParam(holder, state, 1);

            // An empty slot means no constructor was seen on this thread, or an earlier call
            // already used its info. Nothing is reported and postProcess finds a null context.
            if( normalizedMessage == null || operationName == null || directInfo.get()  == null) {
                logger.warning("Cannot process due to null parameter.");
                return;
            }

            InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "CLIENT");

            iInfo.put(DirectBindingOutboundInfo.PARAM.normalizedMessage, normalizedMessage);
            iInfo.put(FabricCommonInfo.COMMON.requestMessage, normalizedMessage);
            iInfo.put(DirectBindingOutboundInfo.PARAM.operationName, operationName);
            iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
            iInfo.put(DirectBindingOutboundInfo.PARAM.directBindingInfo, directInfo.get());
            // The slot is cleared right after copying, so a later call on this thread cannot pick
            // up stale connection data unless a new constructor refills it.
            directInfo.remove();
            iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());

            // This class's populateInvocationInfo returns true whenever it completes, so the
            // request is reported and the context stored unless it throws.
            boolean success = populateInvocationInfo(iInfo);
            if(success) {
                handler.handleRequest(iInfo);
                state.context = iInfo;
            }
        } catch(Exception ex) {
            // Any failure is logged and rethrown wrapped in a RuntimeException, so it reaches the
            // intercepted call.
            logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]",ex);
            throw new RuntimeException(ex);
        }
    }

    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
        InvocationHandler handler = getHandler();
        Logger logger = getLogger();

        Object obj = state.context;
        if(obj == null) {
            // After a constructor join point the slot still holds fresh info, so the warning
            // appears only when no info is pending.
            if ( directInfo.get()  == null)
                logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
            return;
        } else if ( ! (obj instanceof InvocationInfo) ) {
            logger.warning("Cannot proceed because there is no InvocationInfo is null. Possibly handleRequest failed.");
            return;
        }

        InvocationInfo iInfo = (InvocationInfo) obj;

        try {
            // A thrown error is reported as a fault. For two-way calls the return value counts as
            // the response only if it is a NormalizedMessage; otherwise null is passed, just as
            // for one-way calls.
            if(t!=null) {
                handler.handleFault(iInfo,t);
            } else if(!iInfo.isOneWay) {
                // output message for two-way
                Object resp = holder.ret;
                if(resp != null && resp instanceof NormalizedMessage) {
                    handler.handleResponse(iInfo, resp);
                } else {
                    logger.warning("Response is not NormalizedMessage. Handle response as oneWay. [responseClassName"
                            + ((resp==null)? null : resp.getClass().getName()) + "]");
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

    private void populateDirectInfo(LocalHolder holder, BTMActionState state) {
        // A new constructor replaces any info still pending from an earlier construction on the
        // same thread.
        if(directInfo.get() != null) {
            directInfo.remove();
        }
        DirectBindingModel model = (DirectBindingModel) getParam(holder, state, 0);
        final Map<String, Object> properties = model.getConnectionProperties();
        final Object urlObj = properties.get( Context.PROVIDER_URL );
        String providerUrl = null;
        // An empty provider URL is treated as absent, so clientAddress ends up null rather than
        // "".
        if( urlObj != null && ((String)urlObj).length() > 0) {
            providerUrl = (String) urlObj;
        }
        DirectBindingInfo dbi = new DirectBindingInfo(model.getConnectionFactory(), model.getAddress(), providerUrl,
                    getNamespaceURI(model), model.getBindingType());
        directInfo.set(dbi);
    }

    /**
     * The service name is the text after the last "/" of the address. For example, "a/b/Svc" gives
     * "Svc". An address with no slash, or whose only slash is at index 0 such as "/Svc", is used
     * whole.
     */
    protected boolean populateInvocationInfo(InvocationInfo iInfo) {
        getLogger();

        DirectBindingInfo dbi = (DirectBindingInfo) iInfo.get(DirectBindingOutboundInfo.PARAM.directBindingInfo);
        String operationName = (String) iInfo.get(DirectBindingOutboundInfo.PARAM.operationName);

        String address = dbi.address;
        String providerUrl = dbi.providerUrl;
        String svcName = null;
        int index = address.lastIndexOf("/");
        if(index > 0) {
            svcName = address.substring(index+1);
        } else {
            svcName = address;
        }

        String opName = operationName;
        String opNamespaceURI = dbi.namespaceURI;

        QName operationQName = new QName(opNamespaceURI, opName);

        // A call counts as one-way only when the intercepted method is named "post".
        iInfo.isOneWay  = "post".equals(iInfo.get(FabricCommonInfo.COMMON.methodName));

        iInfo.operationName = operationQName.getLocalPart();
        iInfo.operationNamespace = operationQName.getNamespaceURI();
        // When the connection factory name contains "OSBDirectConnectionFactory", a fixed
        // placeholder service name and an empty namespace are used instead of the address-derived
        // name.
        if (dbi.connectionFactory.contains("OSBDirectConnectionFactory")) {
            iInfo.serviceName = "MTO-UNKNOWN-SERVICE-NAME";
            iInfo.serviceNamespace = "";
        } else {
            iInfo.serviceName = svcName;
            iInfo.serviceNamespace = dbi.namespaceURI;
        }

        QName serviceQName = new QName(iInfo.serviceNamespace, iInfo.serviceName);
        // The interface QName reuses the service name as its local part. The port appends "_port",
        // so service "Svc" gives port "Svc_port" in the same namespace.
        QName interfaceQName = new QName(serviceQName.getNamespaceURI(), iInfo.serviceName);
        QName portQName = new QName(serviceQName.getNamespaceURI(), serviceQName.getLocalPart()+"_port");

        iInfo.put(DirectBindingOutboundInfo.PARAM.connectionFactory, dbi.connectionFactory);
        iInfo.put(DirectBindingOutboundInfo.PARAM.address, dbi.address);
        // The provider URL is reported as the client address and may be null.
        iInfo.put(DirectBindingOutboundInfo.PARAM.clientAddress, providerUrl);
        iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, dbi.bindingType);

        iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
        iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
        iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
        iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);

        return true;
    }

    /**
     * Reads the namespace of the WSDL interface on the model's parent reference and returns null
     * when there is no parent or no interface type. Non-OSB factories get a suffix, so "urn:a"
     * becomes "urn:a_BTM_GENERATED".
     */
    private String getNamespaceURI(DirectBindingModel model) {
        String namespaceURI = null;

        ReferenceModel referenceModel = (ReferenceModel) model.getConfigParent();
        if(referenceModel != null) {
            if(referenceModel.getInterfaceType() != null) {
                InterfaceTypeModel interfaceTypeModel = referenceModel.getInterfaceType();
                if(model.getConnectionFactory().contains("OSBDirectConnectionFactory")) {
                    namespaceURI = ((WsdlInterfaceModel)interfaceTypeModel).getInterfaceQName().getNamespaceURI();
                } else {
                    namespaceURI = ((WsdlInterfaceModel)interfaceTypeModel).getInterfaceQName().getNamespaceURI()
                            + "_BTM_GENERATED";
                }
            }
        }

        return namespaceURI;
    }


    /**
     * Returns the same HANDLER as getHandler.
     */
    protected InvocationHandler getInvocationHandler(){
        return HANDLER;
    }
}
