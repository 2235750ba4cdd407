/*
 * Follows one JCA adapter service call through two around-actions: Outer wraps a call whose first
 * argument is a Record, and Inner wraps a nested call that takes a NormalizedMessage and an
 * InvocationContext. Outer.preProcess builds the InvocationInfo and puts it in both its action
 * state and iInfoCache, so Outer must run before Inner. Inner.preProcess reads that InvocationInfo
 * from iInfoCache, adds its message, context and WSDL/model data, and starts the request.
 * Inner.postProcess only records the return value and throwable there. Outer.postProcess then
 * reports the response or the fault, or, when only the outer call threw, rebuilds the request data
 * itself and reports the request together with the fault.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.JCAServiceTargetInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.cci.Record;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.fabric.blocks.BindingType;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.integration.platform.blocks.adapter.fw.jca.mdb.AdapterServiceMDB;
import oracle.tip.adapter.api.record.XMLRecord;

/**
 * Only holds the two nested actions and declares no members of its own.
 */
public class JCAServiceTargetAction {
    /**
     * Around-action for the outer call; its failure branch in postProcess needs the intercepted
     * object to be an AdapterServiceMDB.
     */
    public static class Outer extends BTMAroundAction implements JCAServiceTargetInfo {
        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER_OUTER;
        }

        /**
         * Creates a new CLIENT_SERVER InvocationInfo holding the Record, the target object and the
         * method name, and wraps any exception in a RuntimeException.
         */
        public void preProcess(LocalHolder lh, BTMActionState actionState) {
            InvocationHandler handler = getInvocationHandler();
            Logger logger = getLogger();
            try {
                Object targetObject = getThis(lh, actionState);
                String methodName = lh.jp.getMethodName();
                if (logger.isLoggable(Level.FINEST)) {
                    // The FINEST check means the class lookup and string building only happen when
                    // that level is enabled.
                    Class jpClass = getJoinpointClass(lh);
                    logger.finest("Action preProcess [targetClass=" + targetObject.getClass().getSimpleName() + "][interceptedClass" + "=" + jpClass + "][method=" + methodName + "]");
                }
                // argument
                Record record = (Record) getParam(lh, actionState, 0);
                // populate Invocation Info
                InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "CLIENT_SERVER");

                // Handler specific Info
                iInfo.put(JCAServiceTargetInfo.PARAM_OUTER.record, record);

                // Common Info
                iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
                iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
                // The raw Record is only the first request message: Inner later replaces it with
                // the NormalizedMessage, and the failure branch of postProcess replaces it with
                // the converted XMLRecord.
                iInfo.put(FabricCommonInfo.COMMON.requestMessage, record);

                // save state
                iInfo.put(OUTER.instrumentationStartTime, handler.currentTimeMillis());
                // postProcess finds the InvocationInfo through actionState.context, while
                // Inner.preProcess has its own action state and finds the same object through
                // iInfoCache.
                actionState.context = iInfo;
                iInfoCache.set(iInfo);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Reads the outcome that Inner stored in the shared InvocationInfo and passes the response
         * or fault to HANDLER_OUTER.
         */
        public void postProcess(LocalHolder lh, BTMActionState actionState, Throwable t) {
            InvocationHandler handler = getInvocationHandler();
            Logger logger = getLogger();
            InvocationInfo iInfo = (InvocationInfo) actionState.context;
            // The context is null when preProcess threw before storing it.
            if (iInfo == null) {
                logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
                return;
            }
            // Inner sets this flag for callback invocations, and for those Outer reports nothing.
            if (iInfo.get(JCAServiceTargetInfo.INNER.callback) != null) {
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Callback skipped at OUTER. Downstream component will handle callback");
                return;
            }
            try {
                // When Inner recorded a throwable, that one is reported and the outer throwable is
                // ignored.
                Throwable innerThrowable = (Throwable) iInfo.get(INNER.appThrowable);
                // No failure on either level: if Inner started the request, the response is
                // whatever Inner stored as appResponse, and null if Inner stored none.
                if (t == null && innerThrowable == null) {
                    // Inner stores invContext only after its binding-type and null checks pass, so
                    // without it no request was started and no response is reported.
                    if (iInfo.get(PARAM_INNER.invContext) != null) {
                        Object resp = iInfo.get(INNER.appResponse);
                        handler.handleResponse(iInfo, resp);
                    }
                } else if (innerThrowable != null) {
                    handler.handleFault(iInfo, innerThrowable);
                } else {
                    // populate invocation info
                    Object message = iInfo.get(PARAM_OUTER.record);
                    // This branch is reached only when the outer call threw and Inner recorded no
                    // throwable, so the request data is rebuilt here from the adapter before the
                    // fault is reported.
                    AdapterServiceMDB adapter = (AdapterServiceMDB) getThis(lh, actionState);
                    ServiceModel serviceModel = adapter.getServiceModel();
                    CompositeModel compositeModel = serviceModel.getComposite();
                    BindingType soaBindingType = serviceModel.getImplementationType();

                    // converting to xmlrecord if not
                    if (!(message instanceof XMLRecord)) {
                        // If the conversion fails, the exception is swallowed and message stays
                        // the original Record, which also skips the header lookup further down.
                        try {
                            message =  adapter.getXMLRecordConverterCallout().convertToXMLRecord((Record) message);
                        }  catch (Exception ignore) { }
                    }

                    // Example: a port type {urn:a}Svc, service model name S and operation op give
                    // the operation {urn:a}op, the service {urn:a_BTM_GENERATED}S and the port
                    // {urn:a_BTM_GENERATED}Svc_port.
                    QName interfaceQName = adapter.getBindingInfo().getJcaBinding().getPortType().getQName();
                    QName operationQName = new QName(interfaceQName.getNamespaceURI(), adapter.getOperationName());
                    QName serviceQName = new QName(interfaceQName.getNamespaceURI() + "_BTM_GENERATED", serviceModel.getName());
                    QName portQName = new QName(serviceQName.getNamespaceURI(), interfaceQName.getLocalPart() + "_port");
                    iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
                    iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
                    iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
                    iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
                    iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);
                    iInfo.put(FabricCommonInfo.MODEL.serviceModel, serviceModel);
                    iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
                    // The source CDI name is a fixed literal, and the target CDI name is the
                    // generated service's local part.
                    iInfo.put(FabricCommonInfo.CDI.sourceCdiName, ":::::USE_CALLER:::::");
                    iInfo.put(FabricCommonInfo.CDI.targetCdiName, serviceQName.getLocalPart());
                    iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
                    iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
                    iInfo.put(FabricCommonInfo.COMMON.requestMessage, message);
                    // The operation counts as one-way when the JCA operation has no output name.
                    iInfo.isOneWay = adapter.getBindingInfo().getJcaOperation().getOutputName() == null;
                    iInfo.operationName = operationQName.getLocalPart();
                    iInfo.operationNamespace = operationQName.getNamespaceURI();
                    iInfo.serviceName = serviceQName.getLocalPart();
                    iInfo.serviceNamespace = serviceQName.getNamespaceURI();
                    if (message instanceof XMLRecord) {
                        // Only an XMLRecord exposes header properties; Inner reads the same key
                        // from the NormalizedMessage properties.
                        String cdiString = (String) ((XMLRecord) message).getHeaderProperties().get("jca.jms.JMSProperty.APJMS_FROM_CDI_STRING");
                        if (cdiString != null)
                            iInfo.put(INNER.callerCdiString, cdiString);
                    }
                    // In this one branch the handler gets a request and its fault back to back,
                    // using the outer throwable t.
                    handler.handleRequest(iInfo);
                    handler.handleFault(iInfo,t);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Around-action for the nested call; it adds data to the InvocationInfo created by Outer and
     * reports only the request.
     */
    public static class Inner extends BTMAroundAction implements JCAServiceTargetInfo {
        /**
         * Both getHandler and getInvocationHandler return HANDLER_INNER.
         */
        public InvocationHandler getHandler() {
            return HANDLER_INNER;
        }

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER_INNER;
        }

        /**
         * Every early return leaves actionState.context unset, so postProcess records nothing for
         * that call.
         */
        public void preProcess(LocalHolder lh, BTMActionState actionState) {
            InvocationHandler handler = getInvocationHandler();
            Logger logger = getLogger();
            try {
                Object targetObject = getThis(lh, actionState);
                String methodName = lh.jp.getMethodName();
                if (logger.isLoggable(Level.FINEST)) {
                    Class jpClass = getJoinpointClass(lh);
                    logger.finest("Action preProcess [targetClass=" + targetObject.getClass().getSimpleName() + "][interceptedClass" + "=" + jpClass + "][method=" + methodName + "]");
                }

                // arguments
                NormalizedMessage normalizedMessage = (NormalizedMessage) getParam(lh, actionState, 0);
                InvocationContext invContext = (InvocationContext) getParam(lh, actionState, 1);

                // skip callback
                if (invContext.isCallback()) {
                    logger.finest("Callback detected and skipped at INNER. Downstream component will handle callback [Wire=" + invContext.getWire() + "]");
                    // Store Callback Flag
                    InvocationInfo iInfo = (InvocationInfo) iInfoCache.get();
                    // The flag goes into the shared InvocationInfo so that Outer.postProcess skips
                    // reporting.
                    iInfo.put(INNER.callback, Boolean.TRUE);
                    return;
                }
                // check Binding Type is Entry Point
                BindingType soaBindingType = targetObject instanceof AdapterServiceMDB ? ((AdapterServiceMDB) targetObject).getServiceModel() != null ? ((AdapterServiceMDB) targetObject).getServiceModel().getImplementationType() : null : null;
                if (soaBindingType == null) {
                    logger.finer("BindingType is not found. STOP!");
                    return;
                }
                // Only the entryPoint mode is tracked; any other mode, or a null mode, stops here.
                if (!"entryPoint".equals(soaBindingType.getMode())) {
                    logger.finer("This node is not entry point. STOP! [type=" + soaBindingType.getType() + "][mode=" + soaBindingType.getMode() + "]");
                    return;
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Entry Service found [type=" + soaBindingType.getType() + "][mode=" + soaBindingType.getMode() + "]");
                }
                if (normalizedMessage == null || invContext == null) {
                    logger.warning("Cannot process due to null parameter. STOP! [invContext=" + invContext + "][normalizedMessage" + normalizedMessage + "]");
                    return;
                }

                // invocation info created by Outer
                InvocationInfo iInfo = (InvocationInfo) iInfoCache.get();
                // iInfoCache is empty when Outer.preProcess did not run or failed before storing
                // the InvocationInfo.
                if (iInfo == null) {
                    logger.log(Level.WARNING, "InvocationInfo is null. Possibly Outer pre-process failure.");
                    return;
                }

                // cdi string
                String cdiString = (String) normalizedMessage.getProperties().get("jca.jms.JMSProperty.APJMS_FROM_CDI_STRING");
                // A caller CDI string found here overwrites nothing else, because Outer's failure
                // branch only sets it when this branch did not start a request.
                if (cdiString != null)
                    iInfo.put(INNER.callerCdiString, cdiString);

                // invocation info handler param
                iInfo.put(PARAM_INNER.normalizedMessage, normalizedMessage);
                // Outer.postProcess treats the presence of invContext as proof that this point was
                // reached.
                iInfo.put(PARAM_INNER.invContext, invContext);

                // common param
                iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
                // The Record that Outer stored as the request message is replaced by the
                // NormalizedMessage.
                iInfo.put(FabricCommonInfo.COMMON.requestMessage, normalizedMessage);
                iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
                iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
                iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(lh).getSimpleName());

                // populate other iInfo
                boolean success = populateInvocationInfo(iInfo);
                // populateInvocationInfo returns false only for a target that is not an
                // AdapterServiceMDB, and the binding-type check above has already ruled that out.
                if (success) {
                    // Start handling request
                    handler.handleRequest(iInfo);
                    // The context is set only after handleRequest returns, so if handleRequest
                    // throws, postProcess records nothing.
                    actionState.context = iInfo;
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Does not call the handler itself; it leaves the throwable and return value for
         * Outer.postProcess to report.
         */
        public void postProcess(LocalHolder lh, BTMActionState actionState, Throwable t) {
            InvocationHandler handler = getInvocationHandler();
            Logger logger = getLogger();
            InvocationInfo iInfo = (InvocationInfo) actionState.context;
            if (iInfo == null) {
                logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
                return;
            }
            iInfo.put(INNER.appThrowable, t);
            iInfo.put(INNER.appResponse, lh.ret);
        }

        /**
         * Reads back the target, message and context that preProcess stored, so it must run after
         * those puts, and then fills in the service, operation, CDI, model and WSDL entries.
         */
        public boolean populateInvocationInfo(InvocationInfo iInfo) throws Exception {
            Logger logger = getLogger();
            Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
            NormalizedMessage normalizedMessage = (NormalizedMessage) iInfo.get(PARAM_INNER.normalizedMessage);
            InvocationContext invContext = (InvocationContext) iInfo.get(PARAM_INNER.invContext);
            if (!(targetObject instanceof AdapterServiceMDB)) {
                logger.warning("Target Object is not AdapterServiceMDB. [targetObject=" + targetObject + "]");
                return false;
            }
            AdapterServiceMDB adapter = (AdapterServiceMDB) targetObject;
            ServiceModel serviceModel = adapter.getServiceModel();
            BindingType soaBindingType = serviceModel.getImplementationType();
            CompositeModel compositeModel = serviceModel.getComposite();
            // The WSDL definition is stored only on this path and not in Outer's failure branch.
            Definition def = adapter.getWsdlDefinition();
            // The QNames are derived the same way as in Outer.postProcess: the service namespace
            // gets the _BTM_GENERATED suffix, and the port is named after the port type.
            QName interfaceQName = adapter.getBindingInfo().getJcaBinding().getPortType().getQName();
            QName operationQName = new QName(interfaceQName.getNamespaceURI(), adapter.getOperationName());
            QName serviceQName = new QName(interfaceQName.getNamespaceURI() + "_BTM_GENERATED", serviceModel.getName());
            QName portQName = new QName(serviceQName.getNamespaceURI(), interfaceQName.getLocalPart() + "_port");

            // set common invocation info
            iInfo.isOneWay = adapter.getBindingInfo().getJcaOperation().getOutputName() == null;
            iInfo.serviceName = serviceQName.getLocalPart();
            iInfo.serviceNamespace = serviceQName.getNamespaceURI();
            iInfo.operationName = operationQName.getLocalPart();
            iInfo.operationNamespace = operationQName.getNamespaceURI();
            iInfo.put(FabricCommonInfo.CDI.sourceCdiName, ":::::USE_CALLER:::::");
            iInfo.put(FabricCommonInfo.CDI.targetCdiName, serviceQName.getLocalPart());

            iInfo.put(FabricCommonInfo.COMPONENT_TYPE.bindingType, soaBindingType);
            iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);
            iInfo.put(FabricCommonInfo.MODEL.serviceModel, serviceModel);
            iInfo.put(FabricCommonInfo.WSDL.definition, def);
            iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
            iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
            iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
            iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
            iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
            iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
            iInfo.put(FabricCommonInfo.COMMON.requestMessage, normalizedMessage);
            return true;
        }
    }
}
