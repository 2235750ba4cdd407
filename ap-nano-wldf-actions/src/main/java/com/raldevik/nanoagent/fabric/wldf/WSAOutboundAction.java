/*
 * Intercepts an outbound web-service call made by a WebServiceExternalBindingComponent and reports
 * it to the shared invocation handler. preProcess reads the call's eight arguments by position and
 * the target's binding type into an InvocationInfo. populateInvocationInfo then adds WSDL,
 * operation and composite data from the dispatch request context. If every check passes,
 * handleRequest is called and the InvocationInfo is parked in state.context. postProcess later
 * takes it back from there to report a fault, a response or a one-way completion.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.WSAOutboundInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.blocks.BindingComponent;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.composite.model.CompositeConfigModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.WsBindingModel;
import oracle.integration.platform.blocks.soap.SoapUtils;
import oracle.integration.platform.blocks.soap.WebServiceExternalBindingComponent;

/**
 *	BTM patch point from here
 * 
 *  Outbound endpoint interceptor
 *  WSEntryAction WSServiceTarget WSAOutbound WSACallback
 *
 */
public class WSAOutboundAction extends BTMAroundAction implements WSAOutboundInfo {

    /**
     * Returns the HANDLER constant inherited from WSAOutboundInfo; preProcess and postProcess both
     * fetch the handler through this method, so an override changes both.
     */
    public InvocationHandler getHandler(){
        return HANDLER;
    }

    @Override
    public Logger getLogger(){
        return LOGGER;
    }

    /**
     * Runs before the intercepted call. state.context is set only when populateInvocationInfo
     * returns true and handleRequest returns normally; every other path leaves it null for
     * postProcess.
     */
    public void preProcess(LocalHolder holder, BTMActionState state) {

        InvocationHandler handler = getHandler();
        Logger logger = getLogger();

        try {
        	//Skip process if not target class object
            if (!(getThis(holder, state) instanceof WebServiceExternalBindingComponent)) {
                logger.log(Level.WARNING, "Cannot run preProcess because target object type is incorrect.");
                return;
            }

            // Common data from holder
            Object targetObject = getThis(holder, state);
            // The FINEST log below is built only when that level is enabled, so getJoinpointClass
            // is not called otherwise.
            String methodName = holder.jp.getMethodName();

            if (logger.isLoggable(Level.FINEST))
            {
                Class interceptedClass = getJoinpointClass(holder);
                // Log with target class & method name
                logger.finest("Action preProcess"
                    + " [targetClass=" + targetObject.getClass().getSimpleName()+"]"
                    + "[interceptedClass="+interceptedClass+"]"
                    + "[method="+methodName+"]");
            }

            // Common data from method parameter
            String address = (String) getParam(holder, state, 0);
            // Together with the address read above, these casts assume the intercepted method
            // takes exactly this argument order at positions 0 to 7; a different order throws
            // ClassCastException, which the catch below logs and rethrows.
            QName serviceQName = (QName) getParam(holder, state, 1);
            String portName = (String) getParam(holder, state, 2);
            SOAPMessage requestMessage = (SOAPMessage) getParam(holder, state, 3);
            Boolean oneWay = (Boolean) getParam(holder, state, 4);
            Map<String, Object> dispatchRequestContext = (Map<String, Object>) getParam(holder, state, 5);
            String wsdlLocation = (String) getParam(holder, state, 6);
            String parentComponentInstanceId = (String) getParam(holder, state, 7);

            // Common data from this method
            BindingType bindingType = null;
            // Only a BindingComponent supplies a binding type; with none, the method returns with
            // no context, so postProcess will warn and skip.
            if (targetObject instanceof BindingComponent) {
                bindingType = ((BindingComponent) targetObject).getBindingType();
            }
            if (bindingType == null) {
                logger.finer("Component is not BindingComponent.");
                return;
            }
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Component found [bindingType=" + bindingType+"]");
            }

            // The raw arguments are stored in iInfo first because populateInvocationInfo reads
            // them back from it rather than taking parameters.
            InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "CLIENT");

            // Parameters
            iInfo.put(WSAOutboundInfo.PARAM.address, address);
            iInfo.put(WSAOutboundInfo.PARAM.serviceQName, serviceQName);
            iInfo.put(WSAOutboundInfo.PARAM.portName, portName);
            iInfo.put(WSAOutboundInfo.PARAM.requestMessage, requestMessage);
            iInfo.put(WSAOutboundInfo.PARAM.oneWay, oneWay);
            iInfo.put(WSAOutboundInfo.PARAM.dispatchRequestContext, dispatchRequestContext);
            iInfo.put(WSAOutboundInfo.PARAM.wsdlLocation, wsdlLocation);
            iInfo.put(WSAOutboundInfo.PARAM.parentComponentInstanceId, parentComponentInstanceId);

            // Component type
            iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, bindingType);

            // Common
            iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
            iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
            // Records the simple name of the joinpoint class, not of this action class.
            iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());
            iInfo.put(FabricCommonInfo.ACTION.isWSAOutbound, Boolean.TRUE);

            // Derived data must be added before handleRequest sees iInfo; when a check fails, the
            // handler is never called for this invocation.
            boolean success = populateInvocationInfo(iInfo);
            if (success)
            {
            	handler.handleRequest(iInfo);
            	state.context = iInfo;
            }

        } catch (Exception ex) {
            // Any exception, including bad casts or a failure inside handleRequest, is logged and
            // then rethrown wrapped in a RuntimeException, so it leaves preProcess rather than
            // being swallowed.
            logger.log(Level.WARNING, "Action preProcess exception [class="+this.getClass().getName()+"]", ex);
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Runs after the intercepted call and closes the report opened by preProcess, using the
     * InvocationInfo it stored.
     */
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
    	
        // Skip process if not target class object
        if (!(getThis(holder, state) instanceof WebServiceExternalBindingComponent)) {
            return;
        }
    	
        InvocationHandler handler = getHandler();
        Logger logger = getLogger();
        
        //Skip process if not target class object
        if (!(getThis(holder, state) instanceof WebServiceExternalBindingComponent)) {
            logger.log(Level.WARNING, "Cannot run postProcess because target object type is incorrect.");
            return;
        }
	
    	// The InvocationInfo is null when preProcess returned early or threw before storing it.
    	InvocationInfo iInfo = (InvocationInfo) state.context;
    	
        if (iInfo == null)
        {
            logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
            return;
        }

        try {

        	// There are three outcomes: a thrown t goes to handleFault; a two-way call that
        	// returned a SOAPMessage passes it to handleResponse; anything else calls
        	// handleResponse with null.
        	if (t != null)
        	{
        		handler.handleFault(iInfo, t);
        	}
        	else if (!iInfo.isOneWay)
            {
        		Object resp = holder.ret;
        		// A null or non-SOAPMessage return on a two-way call is reported the same way as a
        		// one-way call, with a null response.
        		if (resp != null && resp instanceof SOAPMessage)
        		{
        			handler.handleResponse(iInfo, resp);
        		}
        		else
        		{
		            if (logger.isLoggable(Level.FINEST))
		            {
		                logger.finest("Response is not SOAPMessage. Handle response as oneWay. ["+"response"+resp+"]");
		            }
		            handler.handleResponse(iInfo, null);
        		}
            }
            else {
            	logger.finest("Response for oneWay");
            	handler.handleResponse(iInfo, null);
            }

        } catch (Exception ex) {
            // As in preProcess, handler failures are logged and rethrown wrapped.
            logger.log(Level.WARNING, "Action postProcess exception [class="+this.getClass().getName()+"]", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns false, leaving iInfo partly filled, when a required argument or context entry is
     * missing or has the wrong type. Otherwise it sets the operation, service, CDI, WSDL and
     * composite keys and returns true.
     */
    public boolean populateInvocationInfo(InvocationInfo iInfo) throws Exception
    {
        Logger logger = getLogger();

    	iInfo.get(FabricCommonInfo.COMMON.targetObject);
        String address      = (String) iInfo.get(WSAOutboundInfo.PARAM.address);
        QName svcQName      = (QName) iInfo.get(WSAOutboundInfo.PARAM.serviceQName);
        String portName     = (String) iInfo.get(WSAOutboundInfo.PARAM.portName);
        SOAPMessage requestMessage = (SOAPMessage) iInfo.get(WSAOutboundInfo.PARAM.requestMessage);
        Boolean oneWay      = (Boolean) iInfo.get(WSAOutboundInfo.PARAM.oneWay);
        String wsdlLocation = (String) iInfo.get(WSAOutboundInfo.PARAM.wsdlLocation);
        Map<String, Object> dispatchRequestContext = (Map<String, Object>) iInfo.get(WSAOutboundInfo.PARAM.dispatchRequestContext);
        
        // Only these three arguments are checked for null here; the service QName and port name
        // are used later in the WSDL lookup.
        if (requestMessage == null || address == null || wsdlLocation == null)
        {
        	logger.warning("Cannot process due to null parameter."
                + " [address="+address+"]"
                + "[wsdlLocation="+wsdlLocation+"]"
                + "[requestMessage"+requestMessage+"]");
            return false;
        }

        // DispatchRequestContext definition
        final String KEY_DEFINITION = "oracle.webservices.wsdldefinition";
        // The WSDL Definition must already be in the dispatch request context under this key; it
        // is needed to resolve the interface and the operation.
        Object tempDef = dispatchRequestContext.get(KEY_DEFINITION);
        if (tempDef == null || !(tempDef instanceof javax.wsdl.Definition))
        {
        	logger.warning("Definition not exist.");
            return false;
        }
        javax.wsdl.Definition def = (Definition) tempDef;

        // DispatchRequestContext SUBJECT
        final String KEY_SUBJECT = "oracle.jaxws.dispatch.policy.subject";
        // The policy subject entry must be a WsBindingModel; it supplies the port QName, the
        // target CDI name and, through its parent, the composite config.
        Object subj = dispatchRequestContext.get(KEY_SUBJECT);
        if (subj == null || !(subj instanceof oracle.fabric.composite.model.WsBindingModel))
        {
            logger.warning("Cannot process without WsBindingModel."
                    + " [modelFound="+subj+"]");
            return false;
        }

        // Get WSDL, component metadata
        WsBindingModel wsBindingModel = (WsBindingModel)subj;
        // Only a CompositeModel config is accepted, because its name and DN are recorded further
        // down.
        CompositeConfigModel compositeConfigModel = wsBindingModel.getParent().getConfigComposite();
        // This instanceof check guards the cast below.
        if (!(compositeConfigModel instanceof CompositeModel))
        {
        	logger.warning("CompositeModel not found." + " [modelFound="+compositeConfigModel+"]");
        	return false;
        }

        // Set CompositeModel
        CompositeModel compositeModel = (CompositeModel) compositeConfigModel;

        // Source CDI name
        String sourceCdiName = ":::::USE_CALLER:::::";

        // Target CDI name
        String targetCdiName = wsBindingModel.getModelObjectName();

        // Make QNames
        QName serviceQName = new QName("", "MTO-UNKNOWN-SERVICE-NAME");
        QName portQName = wsBindingModel.getPortQName();
        // Walks the Definition from service to port, binding and port type, using the call's
        // service QName and port name, to get the interface QName.
        QName interfaceQName = def.getService(svcQName).getPort(portName).getBinding().getPortType().getQName();
        // The operation name is worked out from the request message against the WSDL. Its QName
        // pairs the interface namespace with that name, so namespace "urn:a" and operation
        // "submit" give {urn:a}submit.
        String opName = SoapUtils.determineOperationNameFromMessage(def, svcQName, portQName, requestMessage);
        QName operationQName = new QName(interfaceQName.getNamespaceURI(), opName);

        // Set operation type
        iInfo.isOneWay = oneWay;

        // Set invocation map
        iInfo.operationName = operationQName.getLocalPart();
        iInfo.operationNamespace = operationQName.getNamespaceURI();
        // The service name and namespace come from the fixed QName built above, whose namespace is
        // empty, not from the call's service QName, which serves only the WSDL lookup.
        iInfo.serviceName = serviceQName.getLocalPart();
        iInfo.serviceNamespace = serviceQName.getNamespaceURI();
        // The source CDI name is always the fixed literal set above; the target comes from the
        // binding model's object name.
        iInfo.put(FabricCommonInfo.CDI.sourceCdiName, sourceCdiName);
        iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetCdiName);

        iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
        iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
        iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
        iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);

        // Model
        iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);

        // Common
        iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
        iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
        iInfo.put(FabricCommonInfo.COMMON.requestMessage, requestMessage);

        // Set outbound key
        iInfo.put(FabricCommonInfo.ACTION.outbound, true);

        // Reached only after every check passed and all keys were set.
        return true;
    }

    /**
     * Returns the same HANDLER constant as getHandler.
     */
    protected InvocationHandler getInvocationHandler() { return HANDLER; }

}
