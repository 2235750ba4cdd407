/*
 * Declares a handler found by class name, a logger obtained from that handler, a per-thread
 * argument slot, and an enum naming the two parameters.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WorkflowNotificationInfo extends FabricComponentInfo {
        public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WorkflowNotificationHandler");
      /**
       * Depends on HANDLER being initialized first, which the textual order above guarantees.
       */
      public static final Logger LOGGER = HANDLER.getActionLogger();
        /**
         * Each thread sees its own array; get() returns null on a thread until that thread calls
         * set().
         */
        public static final ThreadLocal<Object[]> argStore = new ThreadLocal<Object[]>();
        public enum PARAM { task, taskAction , }

      }
