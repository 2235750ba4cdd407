/*
 * Captures an outbound one-way SOAP send on a web-service entry binding component and turns its
 * arguments into an InvocationInfo for the shared handler. preProcess reads the eight join-point
 * arguments by position and stores them in a fresh InvocationInfo along with target, method and
 * binding type. It then passes that InvocationInfo to populateInvocationInfo, which derives
 * service, port, operation, CDI and composite details. Only if that succeeds is handleRequest
 * called and the info saved in the action state's context, where postProcess later finds it and
 * only logs.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WSOutboundInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.blocks.BindingComponent;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.composite.model.CompositeConfigModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.WsBindingModel;
import oracle.integration.platform.blocks.soap.WebServiceEntryBindingComponent;
import oracle.j2ee.ws.common.soap.SoapUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class WSOutboundAction extends BTMAroundAction implements WSOutboundInfo {

    /**
     * Returns the same HANDLER constant that getInvocationHandler returns; preProcess and
     * populateInvocationInfo reach the handler through this method.
     */
    public InvocationHandler getHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Intercepts an asynchronous web service send and records its parameters.
     *
     * @public void (String address, QName serviceQName, String portName, SOAPMessage requestMessage, boolean oneWay, Map dispatchRequestContext, String wsdlLocation, String parentComponentInstanceId)
     */
    public void preProcess(LocalHolder holder, BTMActionState state) {
        InvocationHandler handler = getHandler();
        Logger logger = getLogger();

        try {
            Object targetObject = getThis(holder, state);
            String methodName = holder.jp.getMethodName();
            // Targets of any other type are skipped with a warning, so no InvocationInfo is built
            // and state.context is left unset.
            if (!(getThis(holder, state) instanceof WebServiceEntryBindingComponent)) {
                logger.log(Level.WARNING, "Cannot run preProcess because target object type is incorrect.");
                return;
            }

            if (logger.isLoggable(Level.FINEST)) {
                Class interceptedClass = getJoinpointClass(holder);
                logger.finest("Action preProcess [targetClass=" + targetObject.getClass().getSimpleName() + "][interceptedClass=" + interceptedClass + "][method=" + methodName + "]");
            }

            // Arguments are read by position 0 to 7 in the order of the signature documented
            // above; a wrong type throws ClassCastException, which the catch below wraps.
            String address = (String) getParam(holder, state, 0);
            QName serviceQName = (QName) getParam(holder, state, 1);
            String portName = (String) getParam(holder, state, 2);
            SOAPMessage requestMessage = (SOAPMessage) getParam(holder, state, 3);
            Boolean oneWay = (Boolean) getParam(holder, state, 4);
            Map<String, Object> dispatchRequestContext = (Map<String, Object>) getParam(holder, state, 5);
            String wsdlLocation = (String) getParam(holder, state, 6);
            String parentComponentInstanceId = (String) getParam(holder, state, 7);

            BindingType bindingType = null;
            if (targetObject instanceof BindingComponent) {
                bindingType = ((BindingComponent) targetObject).getBindingType();
            }
            // The type stays null when the target is not a BindingComponent or reports no binding
            // type, and the method returns quietly before the handler sees anything.
            if (bindingType == null) {
                logger.finer("Component is not BindingComponent.");
                return;
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Component found [bindingType=" + bindingType + "]");
            }

            // BUILD InvocationInfo starts
            InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "CLIENT");
            // The raw arguments are stored under PARAM keys so populateInvocationInfo can read
            // them back from this same object rather than taking parameters.
            iInfo.put(PARAM.address, address);
            iInfo.put(PARAM.serviceQName, serviceQName);
            iInfo.put(PARAM.portName, portName);
            iInfo.put(PARAM.requestMessage, requestMessage);
            iInfo.put(PARAM.oneWay, oneWay);
            iInfo.put(PARAM.dispatchRequestContext, dispatchRequestContext);
            iInfo.put(PARAM.wsdlLocation, wsdlLocation);
            iInfo.put(PARAM.parentComponentInstanceId, parentComponentInstanceId);
            iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, bindingType);
            iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
            iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
            iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());

            //Invoking business logic...
            boolean success = populateInvocationInfo(iInfo);
            // state.context is set only after handleRequest returns normally, so if population
            // fails or handleRequest throws, postProcess finds no InvocationInfo and stops with a
            // warning.
            if (success) {  
                handler.handleRequest(iInfo);
                state.context = iInfo;
            }
        } catch (Exception e) {
            // Every exception raised here is logged and rethrown wrapped in a RuntimeException, so
            // it propagates to whatever called preProcess.
            logger.log(Level.WARNING, "Action preProcess exception [class=" + getClass().getName() + "]", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * No response handling; only logs.
     */
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
        getHandler();
        Logger logger = getLogger();
        
        // Same target-type guard as preProcess.
        if (!(getThis(holder, state) instanceof WebServiceEntryBindingComponent)) {
            logger.log(Level.WARNING, "Cannot run postProcess because target object type is incorrect.");
            return;
        }

        // Anything in the context that is not an InvocationInfo, including null, is treated as
        // absent.
        InvocationInfo iInfo = state.context instanceof InvocationInfo ? (InvocationInfo) state.context : null;

        if (iInfo == null) {
            logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
            return;
        }
        
        // The logged values were set by populateInvocationInfo, so they exist only when it
        // returned true.
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("No response handling for WSOutboundAction. [" +
                          "serviceName=" + iInfo.serviceName + "]" +
                          "[operationName=" + iInfo.operationName + "]" +
                          "[oneway=" + iInfo.isOneWay + "]");
        }
    }

    /*
     * Populates InvocationInfo across BTM dimension
     */
    public boolean populateInvocationInfo(InvocationInfo iInfo) throws Exception {
        // Each check below returns false before any derived field is written; true is returned
        // only after all service, CDI, WSDL and composite entries have been stored.
        Logger logger = getLogger();

        iInfo.get(FabricCommonInfo.COMMON.targetObject);
        String address = (String) iInfo.get(PARAM.address);
        QName svcQName = (QName) iInfo.get(PARAM.serviceQName);
        String portName = (String) iInfo.get(PARAM.portName);
        SOAPMessage requestMessage = (SOAPMessage) iInfo.get(PARAM.requestMessage);
        Boolean oneWay = (Boolean) iInfo.get(PARAM.oneWay);
        String wsdlLocation = (String) iInfo.get(PARAM.wsdlLocation);
        Map<String, Object> dispatchRequestContext = (Map<String, Object>) iInfo.get(PARAM.dispatchRequestContext);

        if (requestMessage == null || address == null) {
            logger.warning("Cannot process due to null parameter. [address=" + address + "][requestMessage" + requestMessage + "]");
            return false;
        }
        // Request-response sends are rejected, so only one-way sends reach handleRequest.
        if (!oneWay) {
            logger.warning("WSOutbound only process callback. [address=" + address + "][requestMessage" + requestMessage + "]");
            return false;
        }
        // The binding model comes from the dispatch request context under this key, and its
        // parent's composite config must be a CompositeModel for processing to continue.
        Object subj = dispatchRequestContext.get("oracle.jaxws.dispatch.policy.subject");
        if (subj == null || !(subj instanceof WsBindingModel)) {
            logger.warning("Cannot process without WsBindingModel. [modelFound=" + subj + "]");
            return false;
        }

        WsBindingModel wsBindingModel = (WsBindingModel) subj;
        CompositeConfigModel compositeConfigModel = wsBindingModel.getParent().getConfigComposite();
        if (compositeConfigModel instanceof CompositeModel) {
            CompositeModel compositeModel = (CompositeModel) compositeConfigModel;
            QName interfaceQName = null;
            QName operationQName = null;
            QName portQName = null;
            QName serviceQName = null;

            // The source name is the local part of the service QName argument; for example, a
            // service QName {urn:x}OrderService gives "OrderService". The target name is the
            // binding model's own object name.
            String sourceCdiName = svcQName.getLocalPart();
            String targetCdiName = wsBindingModel.getModelObjectName();

            // Addresses containing this callback path always get the operation "invoke". The text
            // of the first SOAP header child whose local name matches FP.MessageID is stored as
            // fpOverride, and the loop stops at that first match.
            if (address.contains("/ess-async/essasynccallback")) {
                serviceQName = new QName(null, getHandler().getUnknownServiceName());
                portQName = wsBindingModel.getPortQName();
                operationQName = new QName(null, "invoke");
                SOAPEnvelope env = requestMessage.getSOAPPart().getEnvelope();
                SOAPHeader header = env.getHeader();
                NodeList nl = header.getChildNodes();
                // The loop walks every child node of the header, including non-element nodes. For
                // those, getLocalName can return null, and equals then simply returns false.
                for (int i = 0; i < nl.getLength(); i++) {
                    Node node = nl.item(i);
                    if (FP.MessageID.toString().equals(node.getLocalName())) {
                        String fpOverride = node.getTextContent();
                        iInfo.put(FP.fpOverride, fpOverride);
                        break;
                    }
                }
            } else {
                // Both branches use the handler's unknown service name and the binding model's
                // port QName. Only the operation differs: here it comes from the SOAP action or
                // the body element.
                serviceQName = new QName(null, getHandler().getUnknownServiceName());
                portQName = wsBindingModel.getPortQName();
                operationQName = new QName(null, determineSoapAction(requestMessage));
            }

            iInfo.isOneWay = oneWay;
            // The operation and service QNames were built with a null namespace, which QName
            // stores as the empty namespace URI, so both namespace fields are set to an empty
            // string.
            iInfo.operationName = operationQName.getLocalPart();
            iInfo.operationNamespace = operationQName.getNamespaceURI();
            iInfo.serviceName = serviceQName.getLocalPart();
            iInfo.serviceNamespace = serviceQName.getNamespaceURI();
            
            iInfo.put(FabricCommonInfo.CDI.sourceCdiName, sourceCdiName);
            iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetCdiName);
            iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
            iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
            iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
            iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
            iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);
            iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
            iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
            iInfo.put(FabricCommonInfo.COMMON.requestMessage, requestMessage);
            // The outbound flag is set last, together with the composite name, DN and request
            // message.
            iInfo.put(FabricCommonInfo.ACTION.outbound, true);

            return true;
        } else {
            logger.warning("CompositeModel not found. [modelFound=" + compositeConfigModel + "]");
            return false;
        }
    }

    /**
     * The body's first child local name is the fallback. A header action is taken first from the
     * MIME SOAPAction header. If that header is absent, the value comes from a SOAP header element
     * named Action; with no break in the loop, the last such element wins.
     */
    private String determineSoapAction(SOAPMessage soapMessage) throws Exception {
        String soapBodyActionName = SoapUtils.getSOAPBodyFirstChildQName(soapMessage).getLocalPart();
        String headerActionName = null;

        String[] mimeHeaderActionNames = soapMessage.getMimeHeaders().getHeader("SOAPAction");
        if (mimeHeaderActionNames != null && mimeHeaderActionNames.length > 0) {
            headerActionName = mimeHeaderActionNames[0];
        }
        
        if (headerActionName == null) {
            Iterator it = soapMessage.getSOAPHeader().examineAllHeaderElements();
            while (it.hasNext()) {
                SOAPHeaderElement hEle = (SOAPHeaderElement) it.next();
                if ("Action".equals(hEle.getElementName().getLocalName())) {
                    headerActionName = hEle.getTextContent();
                }
            }
        }

        if (headerActionName != null) {
            if (headerActionName.indexOf('/') < 0) {
                headerActionName = headerActionName.replace('"', ' ').trim();
                if (headerActionName.length() == 0) {
                    headerActionName = null;
                }
            } else {
                headerActionName = null;
            }
        }

        // A null header action falls back to the body's first child name.
        return headerActionName == null ? soapBodyActionName : headerActionName;
    }

    /**
     * Returns the same HANDLER constant as getHandler.
     */
    protected InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
}
