/*
 * Supplies workflow-callback constants: a handler found by class name, a logger taken from that
 * handler, a task-service namespace, a partner-link name, four callback operation names, and an
 * enum naming the call's parameters.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WorkflowCallbackInfo extends FabricComponentInfo {
        public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WorkflowCallbackHandler");
      /**
       * Reads HANDLER. Interface fields initialize in textual order, so moving this line above
       * HANDLER would make it read null.
       */
      public static final Logger LOGGER = HANDLER.getActionLogger();
      /**
       * The namespace and partner-link name that go with the four task operation names below.
       */
      public final static String TASK_SERVICE_NS="http://xmlns.oracle.com/bpel/workflow/taskService";
      public final static String TASK_MANAGER_PARTNER_LINK="TaskService";
      public final static String ON_COMPLETE_OPERATION_NAME="onTaskCompleted";
      public final static String ON_ASSIGNED_OPERATION_NAME="onTaskAssigned";
      public final static String ON_UPDATE_OPERATION_NAME="onTaskUpdated";
      public final static String ON_SUBTASK_UPDATE_OPERATION_NAME="onSubTaskUpdated";

        /**
         * Names of the intercepted call's parameters.
         */
        public enum PARAM { taskDefinitionId, target, operation , normalizedMessage,  }

      }
