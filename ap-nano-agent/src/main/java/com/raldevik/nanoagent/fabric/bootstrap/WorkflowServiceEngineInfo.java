/*
 * Declares a handler resolved by class name and a logger taken from that handler, for implementing
 * components.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface WorkflowServiceEngineInfo extends FabricComponentInfo {

        public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.WorkflowServiceEngineHandler");
        /**
         * Must stay below HANDLER, because interface fields initialize top to bottom.
         */
        public static final Logger LOGGER = HANDLER.getActionLogger();

   }
