/*
 * Traces Human Workflow notifications as client-server invocations. The nested ArgumentsCollector
 * copies the intercepted method's task and task-action parameters into argStore as a two-element
 * array. The outer preProcess then reads that array and resolves the task's component and
 * composite models. It builds an InvocationInfo, fills in derived service, port, interface and
 * operation names through populateInvocationInfo, and passes it to handleRequest. postProcess
 * reports a response or fault on the InvocationInfo kept in actionState.context, and clears
 * argStore both when it returns early and after reporting.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricMessageCollection;
import com.raldevik.nanoagent.fabric.bootstrap.WorkflowNotificationInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.bpel.services.workflow.fabric.WorkflowServiceEngine;
import oracle.bpel.services.workflow.task.model.Task;
import oracle.bpel.services.workflow.task.model.TaskImpl;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.CompositeModel;

/**
 * WLDF action for Human Workflow notifications. The task and task action are taken from the method parameters that the
 * ArgumentsCollector stored in the thread local storage.
 */
public class WorkflowNotificationAction extends FabricServiceEngineAction implements WorkflowNotificationInfo {

    public InvocationHandler getHandler() {
        return HANDLER;
    }

    /**
     * Both handler accessors return the same HANDLER, so callers using either name reach one
     * handler.
     */
    public InvocationHandler getInvocationHandler() {
        return getHandler();
    }

    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Only delegates to FabricServiceEngineAction; the returned name becomes the interface,
     * service and port base in populateInvocationInfo.
     */
    @Override
    public String getCustomServiceName(String targetWireURI) {
        return super.getCustomServiceName(targetWireURI);
    }

    @Override
    public void adjustInvocationInfo(InvocationInfo iInfo) {
        // override if necessary
    }

    @Override
    public void preProcess(LocalHolder holder, BTMActionState actionState) {

        final InvocationHandler handler = getHandler();
        final Logger logger = getLogger();

        try {

            final Object targetObject = getThis(holder, actionState);
            final String methodName = holder.jp.getMethodName();

            if (logger.isLoggable(Level.FINEST)) {
                final Class interceptedClass = getJoinpointClass(holder);
                logger.finest("Action preProcess [targetClass=" + targetObject.getClass().getSimpleName() + "][interceptedClass=" + interceptedClass + "][method=" + methodName + "]");
            }

            /**
             * --------------------------- Populate data here --------------------------
             */
            // get data from argStore
            final Object[] args = (Object[]) argStore.get();
            // A null array means the collector stored nothing for this thread or it was already
            // removed. The length check guards the two-slot layout the collector writes. Returning
            // here leaves actionState.context unset, so postProcess logs a warning and clears
            // argStore.
            if (args == null || args.length != 2) {
                logger.warning("No args collected by ArgumentsCollector. STOP! [interceptedClass=" + getJoinpointClass(holder) + "][targetClass=" + targetObject.getClass() + "]");
                return;
            }

            final Task task = (Task) args[0];
            final String taskAction = (String) args[1];

            // The collector stores the parameters as passed, so either slot may be null.
            if (task == null || taskAction == null) {
                logger.warning("Cannot process due to null parameter. STOP! [task=" + task + "][taskAction=" + taskAction + "]");
                return;
            }

            ComponentModel componentModel = null;
            try {
                // The component is looked up by the task's definition id; a null result stops
                // without marking SKIP, so postProcess later warns instead of skipping quietly.
                componentModel = WorkflowServiceEngine.getInstance().getComponentModel(task.getTaskDefinitionId());
                if (componentModel == null) {
                    logger.log(Level.WARNING, "Unable to determine componentModel. STOP! [taskDefinitionId=" + task.getTaskDefinitionId() + "][taskAction=" + taskAction + "]");
                    return;
                }
            } catch (Exception ex) {
                // Only a thrown lookup failure sets the "SKIP" marker, which makes postProcess
                // return with just a FINEST log line and argStore cleanup.
                actionState.context = "SKIP";
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Failed to determine componentModel. Only notification with identifiable HWF component is supported. STOP! [taskDefinitionId=" + task.getTaskDefinitionId() + "][taskAction=" + taskAction + "]", ex);
                }
                return;
            }

            /**
             * The Wire instance here is NULL because it is not available from HWF this way.
             */
            InvocationContext.Wire wire = null;
            // The target URI is the component name plus "/Notification", e.g. component
            // "ApprovalTask" gives "ApprovalTask/Notification"; populateInvocationInfo hands it to
            // FabricWldfUtils to derive component, service and CDI names.
            final String targetWireURI = componentModel.getName() + "/" + "Notification";
            final boolean isCallback = false;
            // With no wire available, the source is a fixed marker string, the same one
            // populateInvocationInfo uses as the source CDI name.
            final String sourceWireURI = ":::::USE_CALLER:::::";

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Wire [original=" + wire + "][callback=" + isCallback + "][determinedSource=" + sourceWireURI + "][determinedTarget=" + targetWireURI + "]");
            }

            final CompositeModel compositeModel = componentModel.getComposite();
            if (compositeModel == null) {
                logger.fine("Unable to get composite model. STOP! [taskDefinitionId=" + task.getTaskDefinitionId() + "]");
                return;
            }

            // Only the last constructor argument is set here; operation and service fields are
            // filled in later by populateInvocationInfo.
            final InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "CLIENT_SERVER");
            // put data
            iInfo.put(WorkflowNotificationInfo.PARAM.task, task);
            iInfo.put(WorkflowNotificationInfo.PARAM.taskAction, taskAction);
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
            iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName, getJoinpointClass(holder).getSimpleName());

            // populateInvocationInfo in this class always returns true, so handleRequest runs
            // whenever the earlier checks pass. actionState.context is set only after
            // handleRequest returns, so a handler exception leaves it unset.
            boolean success = populateInvocationInfo(iInfo);
            if (success) {
                handler.handleRequest(iInfo);
                actionState.context = iInfo;
            }

        } catch (Exception ex) {
            // Any failure here is logged and rethrown wrapped in a RuntimeException, so it
            // propagates out of preProcess.
            logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]", ex);
            throw new RuntimeException(ex);
        }

    }

    @Override
    public void postProcess(LocalHolder holder, BTMActionState actionState, Throwable t) {

        final InvocationHandler handler = getHandler();
        final Logger logger = getLogger();

        // The instanceof test keeps the string comparison from matching anything but the exact
        // "SKIP" marker set in preProcess.
        if (actionState.context instanceof String && "SKIP".equals(actionState.context)) {
            // pre-process marked as SKIP so we do nothing on post-process
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Post-process stop because pre-process marked SKIP");
            }
            argStore.remove();
            return;
        }

        // Past the SKIP check, context is either null or the InvocationInfo stored by preProcess
        // after handleRequest.
        final InvocationInfo iInfo = (InvocationInfo) actionState.context;
        if (iInfo == null) {
            // pre-process did not finish properly
            logger.log(Level.WARNING, "Post-process stop because there is no invocation info available. Most possible reason is that the pre-process failed to finish properly [class" + this.getClass().getName() + "]");
            argStore.remove();
            return;
        }

        try {
            // A throwable from the intercepted method is reported as a fault on the same
            // InvocationInfo; otherwise the method's return value in holder.ret is reported as the
            // response.
            if (t != null) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Exception is thrown from application. BUT NOT AN OBSERVER EXCEPTION.", t);
                }
                handler.handleFault(iInfo, t);

            } else {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Post Process");
                }
                handler.handleResponse(iInfo, holder.ret);
            }
        } catch (Exception ex) {
            // A handler failure is logged and rethrown wrapped, and the finally block still clears
            // argStore before it leaves.
            logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]", ex);
            throw new RuntimeException(ex);
        } finally {
            // cleanup the ThreadLocal variable
            argStore.remove();
        }

    }

    /**
     * Reads back the entries put by preProcess and derives WSDL-style QNames, CDI names and
     * optional message content from them, then writes them into iInfo.
     */
    @Override
    public boolean populateInvocationInfo(InvocationInfo iInfo) {

        final Logger logger = getLogger();

        final Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
        final Task task = (Task) iInfo.get(WorkflowNotificationInfo.PARAM.task);
        final String taskAction = (String) iInfo.get(WorkflowNotificationInfo.PARAM.taskAction);

        final String sourceWireURI = iInfo.get(FabricCommonInfo.WIRE.sourceWireURI, (String) null);
        final String targetWireURI = iInfo.get(FabricCommonInfo.WIRE.targetWireURI, (String) null);

        // Source names come from the fixed marker URI, target names from
        // "<component>/Notification".
        final String sourceComponentName = FabricWldfUtils.getComponentNameFromWireURI(sourceWireURI);
        final String targetComponentName = FabricWldfUtils.getComponentNameFromWireURI(targetWireURI);
        final String sourceServiceName = FabricWldfUtils.getServiceNameFromWireURI(sourceWireURI);
        final String targetServiceName = FabricWldfUtils.getServiceNameFromWireURI(targetWireURI);

        final String sourceCdiName = ":::::USE_CALLER:::::";
        final String targetCdiName = FabricWldfUtils.buildBtmServiceNameFromWireURI(targetWireURI);

        // service, port and interface all derive from the custom service name under http://btm.oracle.com/
        final String infName = getCustomServiceName(targetWireURI);
        final String infNamespaceURI = "http://btm.oracle.com/" + infName;

        final QName interfaceQName = new QName(infNamespaceURI, infName);

        // The service QName copies the interface's local part and namespace, so both are
        // identical.
        final String svcName = interfaceQName.getLocalPart();
        final String svcNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI();
        final QName serviceQName = new QName(svcNamespaceURI, svcName);

        final String opName = taskAction;
        final String opNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI();
        final QName operationQName = new QName(opNamespaceURI, opName);

        // no port name is available, so derive it from the svcName
        final String portName = svcName + "_port";
        final String portNamespaceURI = interfaceQName == null ? null : interfaceQName.getNamespaceURI();
        final QName portQName = new QName(portNamespaceURI, portName);

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("All QName [serviceQName=" + serviceQName + "][portQName=" + portQName + "][interfaceQName=" + interfaceQName + "][operationQName=" + operationQName + "]");
        }

        /**
         * ************************** REQUEST * MESSAGE ***************************
         */
        String messageString = null;

        // only collect message if needed
        boolean collectMessage = ((FabricMessageCollection) getHandler()).isCollectMessage(iInfo);

        if (collectMessage) {
            try {

                // The task DOM is printed as UTF-8 bytes and decoded with the same charset. It is
                // then wrapped, e.g. taskAction "approve" gives "<approve>…task XML…</approve>".
                // The TaskImpl cast or printing can fail; the catch only logs, leaving the content
                // null.
                ByteArrayOutputStream bOut = new ByteArrayOutputStream(1024);
                ((TaskImpl) task).getDOMNode().print(bOut, "UTF-8");

                messageString = new String(bOut.toByteArray(), "UTF-8");

                // wrap the task XML in an element named after the taskAction
                messageString = "<" + taskAction + ">" + messageString + "</" + taskAction + ">";

            } catch (Exception ex) {
                logger.log(Level.WARNING, "Task failed to convert to String [task=" + task.getTitle() + "]", ex);
            }
        }
        // messageContent is null when collection is off or serialization failed, and is stored as
        // null.
        final String messageContent = messageString;

        // set properties
        iInfo.isOneWay = false;
        iInfo.operationName = operationQName.getLocalPart();
        iInfo.operationNamespace = operationQName.getNamespaceURI();
        iInfo.serviceName = serviceQName.getLocalPart();
        iInfo.serviceNamespace = serviceQName.getNamespaceURI();

        iInfo.put(FabricCommonInfo.CDI.sourceCdiName, sourceCdiName);
        iInfo.put(FabricCommonInfo.CDI.targetCdiName, targetCdiName);
        iInfo.put(FabricCommonInfo.WSDL.serviceQName, serviceQName);
        iInfo.put(FabricCommonInfo.WSDL.portQName, portQName);
        iInfo.put(FabricCommonInfo.WSDL.interfaceQName, interfaceQName);
        iInfo.put(FabricCommonInfo.WSDL.operationQName, operationQName);
        iInfo.put(FabricCommonInfo.REQUEST.messageContent, messageContent);

        return true;
    }

    /**
     * Runs on the intercepted method before the outer action reads argStore on the same thread.
     * Its postProcess leaves the array in place, so WorkflowNotificationAction.postProcess owns
     * the cleanup.
     */
    public static class ArgumentsCollector extends BTMAroundAction implements WorkflowNotificationInfo {

        public InvocationHandler getHandler() {
            return HANDLER;
        }

        public InvocationHandler getInvocationHandler() {
            return getHandler();
        }

        @Override
        public Logger getLogger() {
            // Builds a logger under the ACTION functional area on each call instead of returning a
            // shared field.
            return Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_WORKFLOW (ArgumentCollector)");
        }

        public void preProcess(LocalHolder holder, BTMActionState actionState) {

            final Logger logger = getLogger();

            try {

                final Object targetObject = getThis(holder, actionState);
                final String methodName = holder.jp.getMethodName();

                if (logger.isLoggable(Level.FINEST)) {
                    final Class interceptedClass = getJoinpointClass(holder);
                    logger.finest("Action preProcess [interceptedClass=" + interceptedClass + "][method=" + methodName + "]");
                }

                // get the task and task action parameters of the method
                final Task task = (Task) getParam(holder, actionState, 0);
                // Parameters 0 and 1 are assumed to be a Task and a String; any other type throws
                // ClassCastException, which is wrapped and rethrown below.
                final String taskAction = (String) getParam(holder, actionState, 1);

                // The slot order must match the reads in WorkflowNotificationAction.preProcess:
                // task first, task action second.
                final Object[] args = new Object[2];
                args[0] = task;
                args[1] = taskAction;

                // store the arguments in the thread local storage
                argStore.set(args);

            } catch (Exception ex) {
                logger.log(Level.WARNING, "Action preProcess exception [class=" + this.getClass().getName() + "]", ex);
                throw new RuntimeException(ex);
            }

        }

        /**
         * Clearing argStore here would empty it before the outer action's postProcess.
         */
        public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t) {
            // Just do nothing
        }

    }

}
