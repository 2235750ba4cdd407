/*
 * Prints trace lines to standard output when workflow callbacks, task notifications, the workflow
 * engine, the task service or identity services are intercepted. preProcess reads the target
 * object and method name once, then tests each branch in turn. Callback and notification branches
 * are chosen by the join-point class alone, and the remaining branches by the runtime target and
 * method name. Nothing is kept between calls, postProcess does nothing, and any exception is
 * printed rather than passed on.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.WorkflowServiceEngineInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

import oracle.bpel.services.identity.soap.IdentityConfigServicePortType;
import oracle.bpel.services.identity.soap.IdentityServicePortType;
import oracle.bpel.services.identity.soap.IdentityServiceSOAP;
import oracle.bpel.services.workflow.fabric.WorkflowServiceEngine;
import oracle.bpel.services.workflow.task.impl.TaskService;
import oracle.bpel.services.workflow.task.impl.WorkflowCallback;
import oracle.bpel.services.workflow.task.model.Task;
import oracle.bpel.services.workflow.task.notification.TaskNotificationPublisher;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;

import org.w3c.dom.Element;

/**
 * Prints trace lines for several workflow and identity-service join points. The checks are
 * separate if statements, not else-if, so every matching branch prints.
 */
public class DebugWorkflowServiceAction extends BTMAroundAction
        implements WorkflowServiceEngineInfo {
    /**
     * No logger is used, because all output goes to System.out.
     */
    public Logger getLogger() {
        return null;
    }

    /**
     * The branches are independent checks against the same two values, so one call can print
     * several lines, or none when nothing matches.
     */
    public void preProcess(LocalHolder holder, BTMActionState state) {
        try {
            // This may be null, and only the target-based branches further down check for that.
            Object targetObject = getThis(holder, state);
            String methodName = holder.jp.getMethodName();

            // Join-point checks compare exact classes with equals, so a subclass does not match.
            // The target checks further down use instanceof instead.
            if (getJoinpointClass(holder).equals(WorkflowCallback.class) &&
                    "postToFabric".equals(methodName)) {
                // These locals receive the arguments only through casts and are never printed. A
                // wrong argument type therefore throws a ClassCastException, which is caught below
                // and skips this print and all later branches.
                Task task;
                String operation;
                Element callbackMessage;

                // 0
                task = (Task)getParam(holder, state, 0);

                // 1
                operation = (String)getParam(holder, state, 1);

                // 2

                callbackMessage = (Element)getParam(holder, state, 2);

                // Both WorkflowCallback branches print the same label with the class constant's
                // name, so only the method name tells postToFabric and onTaskComplete apart.
                System.out.println("WORKFLOW ACTION 2 [targetObject=" +
                                   WorkflowCallback.class.getSimpleName() + "]" + "[methodName=" +
                                   methodName + "]");
            }

            // For onTaskComplete, only argument 0 is checked, and it must be a Task.
            if (getJoinpointClass(holder).equals(WorkflowCallback.class) && "onTaskComplete".equals(methodName)) {
                Task task;

                // 0
                task = (Task)getParam(holder, state, 0);


                System.out.println("WORKFLOW ACTION 2 [targetObject=" +
                                   WorkflowCallback.class.getSimpleName() + "]" + "[methodName=" +
                                   methodName + "]");
            }



            // Matches every intercepted method of TaskNotificationPublisher, whatever its name.
            if (getJoinpointClass(holder).equals(TaskNotificationPublisher.class)) {
                // Every intercepted method of this class is expected to take a Task at position 0
                // and a String at position 1. A method with other arguments fails the cast and
                // prints a stack trace instead.
                Task task;
                String taskAction;
                task = (Task)getParam(holder, state, 0);

                // 1
                taskAction = (String)getParam(holder, state, 1);

                // The line is fixed text and carries no task, action or method details.
                System.out.println("NOTIFICATION]");
            }


            // Only the branches below need a target object. The class-based branches above run
            // without one.
            if (targetObject != null) {

                // postToMesh is expected to take (NormalizedMessage, String operation,
                // InvocationContext).
                if (targetObject instanceof WorkflowServiceEngine && "postToMesh".equals(methodName)) {
                    // The three arguments are cast to check their types and are not used after
                    // that.
                    NormalizedMessage normalizedMessage;
                    String operation;
                    InvocationContext invContext;

                    // 0
                    normalizedMessage = (NormalizedMessage)getParam(holder, state, 0);

                    // 1
                    operation = (String)getParam(holder, state, 1);

                    // 2
                    invContext = (InvocationContext)getParam(holder, state, 2);

                    System.out.println("WORKFLOW ACTION [targetObject=" +
                                       targetObject.getClass().getSimpleName() + "]" + "[methodName=" +
                                       methodName + "]");
                    // The result of this call is discarded.
                    HANDLER.getActionLogger();
                }

                // doCallback is expected to take (taskDefId, target, operation,
                // NormalizedMessage), with the message at position 3.
                if (targetObject instanceof WorkflowServiceEngine && "doCallback".equals(methodName)) {
                    // The four arguments are cast only for their types, and only taskDefId is used
                    // afterwards.
                    String taskDefId;
                    String target;
                    String operation;
                    NormalizedMessage normalizedMessage;

                    // 0
                    taskDefId = (String)getParam(holder, state, 0);

                    // 1
                    target = (String)getParam(holder, state, 1);

                    // 2
                    operation = (String)getParam(holder, state, 2);

                    // 3
                    normalizedMessage = (NormalizedMessage)getParam(holder, state, 3);


                    // The component looked up here is discarded. If getInstance or getComponent
                    // throws, the print below is skipped and the catch block prints the exception.
                    WorkflowServiceEngine instance = WorkflowServiceEngine.getInstance();
                    instance.getComponent(taskDefId);


                    // This label matches the postMesh branch, so only the method name separates
                    // the two engine branches in the output.
                    System.out.println("WORKFLOW ACTION [targetObject=" +
                                       targetObject.getClass().getSimpleName() + "]" + "[methodName=" +
                                       methodName + "]");
                }
                // invokeCallbacks is expected to take (IWorkflowContext, Task, action string), and
                // only the action is printed.
                if (targetObject instanceof TaskService && "invokeCallbacks".equals(methodName)) {
                    // The context and task are cast to check their types but are not printed.
                    IWorkflowContext context;
                    Task task;
                    String action;

                    // 0
                    context = (IWorkflowContext)getParam(holder, state, 0);

                    // 1
                    task = (Task)getParam(holder, state, 1);
                    // 2
                    action = (String)getParam(holder, state, 2);

                    // Of the three arguments, only the action string appears in the output.
                    System.out.println("WORKFLOW ACTION [targetObject=" +
                                       targetObject.getClass().getSimpleName() + "]" + "[methodName=" +
                                       methodName + "]" + "[action=" + action + "]");
                    // As in the postToMesh branch, the result is discarded.
                    HANDLER.getActionLogger();
                }

                // The three identity-service checks match any method and can overlap when a target
                // implements more than one type.
                if (targetObject instanceof IdentityServicePortType) {
                    // The IS1, IS2 and IS3 labels show which identity interface matched.
                    System.out.println("WORKFLOW ACTION (IS1) [targetObject=" +
                                       targetObject.getClass().getSimpleName() + "]" + "[methodName=" +
                                       methodName + "]");
                }


                // A target that also matched IS1 prints a second line here.
                if (targetObject instanceof IdentityServiceSOAP) {
                    System.out.println("WORKFLOW ACTION (IS2) [targetObject=" +
                                       targetObject.getClass().getSimpleName() + "]" + "[methodName=" +
                                       methodName + "]");
                }


                // This is the third identity check, so a target that implements all three
                // interfaces prints three lines for one call.
                if (targetObject instanceof IdentityConfigServicePortType) {
                    System.out.println("WORKFLOW ACTION (IS3) [targetObject=" +
                                       targetObject.getClass().getSimpleName() + "]" + "[methodName=" +
                                       methodName + "]");
                }
            }
        } catch (Exception ex) {
            // Any exception is printed and not rethrown.
            ex.printStackTrace();
        }
    }


    /**
     * Nothing is printed after the call, and the Throwable passed in is ignored.
     */
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
    }
}
