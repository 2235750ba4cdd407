/*
 * Wraps the SOA client's publication of an EDN business event with a before-and-after pair of
 * callbacks. preProcess reads the three intercepted arguments into an InvocationInfo, passes it to
 * the handler's handleRequest and parks it in actionState.context. postProcess takes it back from
 * there and hands it, with the call's return value, to handleResponse. The JAVA_EDN_CLIENT
 * exclusion is marked while the SOA publish is in progress and postProcess lifts it, so both
 * methods have to run as a pair on the same action state.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.EDNPublisherCommonClientInfo;
import com.raldevik.nanoagent.fabric.bootstrap.EDNPublisherSoaClientInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.fabric.blocks.event.ComponentId;
import oracle.fabric.common.BusinessEvent;

/**
 * SOA Publisher Client
 * <p/>
 * Action around the publishing of an EDN business event by the SOA client.
 */
@SuppressWarnings("unchecked")
public class EDNPublisherSoaClientAction {

  /**
   * Exclusion name checked at the start of both preProcess and postProcess; when shortCircuit
   * reports it, the method returns before the JAVA_EDN_CLIENT mark or unmark happens.
   */
  final static String EXCLUSION_NAME = "SOA_EDN_CLIENT";

  public static class OnPublish extends BTMAroundAction implements EDNPublisherSoaClientInfo {

    public InvocationHandler getHandler() {
      return HANDLER;
    }

    public Logger getLogger() {
      return LOGGER;
    }

    public void preProcess(LocalHolder holder, BTMActionState actionState) {
      if (super.shortCircuit(EXCLUSION_NAME))
        return;
      // Marked before any argument checks, so it is set even when the rest of preProcess throws;
      // postProcess unmarks it before checking for a missing context, so the mark is still lifted
      // if postProcess runs after a failed preProcess.
      BTMAroundAction.markExclusion("JAVA_EDN_CLIENT"); // Exclude the Java EDN client
      // get Handler
      InvocationHandler handler = getHandler();
      // get Logger
      Logger logger = getLogger();
      try {
        // The intercepted publish must take exactly (ComponentId, BusinessEvent, priority); any
        // other count raises an exception that the catch below logs and wraps again.
        if (super.getParamCount(holder, actionState) != 3) {
          throw new RuntimeException(
            "Incorrect number of arguments [expected=3][actual="
              + super.getParamCount(holder, actionState) + "]");
        }
        if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE,
            "Action processing [class=" + this.getClass().getName()
              + "]");
        if (logger.isLoggable(Level.FINEST))
          logger.log(Level.FINEST, "Thread being used [name="
            + java.lang.Thread.currentThread().getName() + "]"
            + "[id=" + java.lang.Thread.currentThread().getId()
            + "]");

        ComponentId componentId = (ComponentId)super.getParam(holder, actionState, 0);
        BusinessEvent businessEvent = (BusinessEvent)super.getParam(holder,
          actionState, 1);
        // Unboxes the Integer third argument; a null value here throws NullPointerException, which
        // the catch ends up wrapping in a RuntimeException.
        int priority = (Integer)super.getParam(holder, actionState, 2);
        InvocationInfo iInfo = new InvocationInfo("publish", null,
          null, null, "CLIENT");
        // Puts all the params into the invoke info for the handler to process
        iInfo.put(EDNPublisherCommonClientInfo.ARGS.ComponentId, componentId);
        iInfo.put(EDNPublisherCommonClientInfo.ARGS.BusinessEvent,
          businessEvent);
        iInfo.put(EDNPublisherCommonClientInfo.ARGS.Priority, priority);

        logger.log(Level.FINE, "Start handling request");
        handler.handleRequest(iInfo);
        logger.log(Level.FINE, "Finish handling request");

        // Stored only after handleRequest returns normally, so if the handler throws, context is
        // left unset and postProcess stops at its null check.
        actionState.context = iInfo;
      } catch (Exception x) {
        logger.log(Level.WARNING,
          "Action preProcess exception [class="
            + this.getClass().getName() + "]", x);
        // Every failure, including the argument-count check, is logged at WARNING and rethrown as
        // a RuntimeException wrapping the original.
        throw new RuntimeException(x);
      }
    }

    public void postProcess(LocalHolder holder,
      BTMActionState actionState, Throwable thrown) {
      if (super.shortCircuit(EXCLUSION_NAME))
        return;
      // Lift the exclusion of the Java EDN client
      BTMAroundAction.unmarkExclusion("JAVA_EDN_CLIENT");
      // Retrieve handler and logger
      InvocationHandler handler = getHandler();
      Logger logger = getLogger();
      // In theory, the invocation info should not be null
      InvocationInfo iInfo = (InvocationInfo)actionState.context;
      if (iInfo == null) {
        logger.log(
          Level.WARNING,
          "Post-process stop because there is no invocation info available."
            + " Most possible reason is that the pre-process failed to finish properly"
            + " [class" + this.getClass().getName() + "]");
        return;
      }
      try {
        if ((null != thrown) && (logger.isLoggable(Level.FINEST))) {
          logger.log(
            Level.FINEST,
            "Exception is thrown from application. THIS IS NOT AN OBSERVER EXCEPTION. CONTINUE ONE WAY POST-PROCESS.");
        }
        // A non-null thrown is only logged; the response still goes to handleResponse with
        // holder.ret, and no separate fault callback is made.
        handler.handleResponse(iInfo, holder.ret);


      } catch (Exception x) {
        logger.log(Level.WARNING,
          "Action postProcess exception [class="
            + this.getClass().getName() + "]", x);
        throw new RuntimeException(x);
      }
    }
  }
}
