/*
 * Shared before-and-after logic for subscriber-side EDN event delivery; concrete subclasses such
 * as the BPEL and Mediator OnEvent classes supply only the handler and logger. preProcess takes
 * the ComponentId and BusinessEvent arguments and resolves the deployed composite and component
 * they point at through FabricMeshUtils. It records their names and the component's topology node
 * path in an InvocationInfo, calls handleRequest and stores the info in actionState.context.
 * postProcess reads that context back and passes it to handleResponse with the intercepted call's
 * return value.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.EDNSubscriberCommonServerInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.fabric.blocks.event.ComponentId;
import oracle.fabric.common.BusinessEvent;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.integration.platform.kernel.FabricMeshUtils;

@SuppressWarnings("unchecked")
public abstract class EDNSubscriberCommonServerAction extends BTMAroundAction implements
  EDNSubscriberCommonServerInfo {


  /**
   * Supplies the handler that receives the request and response for each event; fetched once at
   * the start of both preProcess and postProcess.
   */
  abstract public InvocationHandler getHandler();

  abstract public Logger getLogger();

  public void preProcess(LocalHolder holder, BTMActionState actionState) {
    // Decide at run time which one will be used based on how the Advice is being
    // used
    InvocationHandler handler = getHandler();
    Logger logger = getLogger();
    try {
      // Exactly two arguments, (ComponentId, BusinessEvent), are expected; unlike the publisher
      // side, no priority is read.
      if (super.getParamCount(holder, actionState) != 2) {
        throw new RuntimeException(
          "Incorrect number of arguments [expected=2][actual="
            + super.getParamCount(holder, actionState) + "]");
      }
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE,
          "Action processing [class=" + this.getClass().getName()
            + "]");
      if (logger.isLoggable(Level.FINEST))
        logger.log(Level.FINEST, "Thread being used [name="
          + java.lang.Thread.currentThread().getName() + "]"
          + "[id=" + java.lang.Thread.currentThread().getId() + "]");

      ComponentId componentId = (ComponentId) super.getParam(holder, actionState, 0);
      BusinessEvent businessEvent = (BusinessEvent) super.getParam(holder,
          actionState, 1);

      // The active model for the composite's deploy name is preferred; when the manager returns
      // null for it, the plain getCompositeModel lookup on the same name is tried.
      CompositeModel tempCompositeModel = FabricMeshUtils.getDeployedCompositesManager()
          .getActiveCompositeModel(componentId.getCompositeDN());

      CompositeModel compositeModel = tempCompositeModel != null ? tempCompositeModel :
          FabricMeshUtils.getDeployedCompositesManager().getCompositeModel(componentId.getCompositeDN());

      // If neither lookup finds a model, preProcess fails: the catch turns this into a WARNING log
      // and a RuntimeException, and context stays unset.
      if (compositeModel == null) {
        throw new RuntimeException("Unable to locate composite model [compositeDeployName="
            + componentId.getCompositeDN() + "]");
      }

      // Looks the component up by the name carried in the ComponentId; a composite that lacks it
      // fails the same way as a missing composite.
      ComponentModel componentModel = compositeModel.getComponent(componentId.getComponentName());
      if (componentModel == null) {
        throw new RuntimeException("Unable to locate component model [componentName="
            + componentId.getComponentName() + "]");
      }

      // Names are taken from the resolved models rather than from the ComponentId, so the handler
      // sees what the deployed model reports.
      String compositeName = compositeModel.getName();
      String componentName = componentModel.getName();
      String componentTopologyNodePath = componentModel.getTopologyNodePath();
      // Operation name "onEvent" and role "CLIENT_SERVER" are the same for every subscriber; only
      // the five entries put below vary per event.
      InvocationInfo iInfo = new InvocationInfo("onEvent", null, null,
        null, "CLIENT_SERVER");
      // Puts all the params into the invoke info for the handler to process
      iInfo.put(EDNSubscriberCommonServerInfo.ARGS.ComponentId, componentId);
      iInfo.put(EDNSubscriberCommonServerInfo.ARGS.BusinessEvent, businessEvent);
      iInfo.put(EDNSubscriberCommonServerInfo.SOA.CompositeName, compositeName);
      iInfo.put(EDNSubscriberCommonServerInfo.SOA.ComponentName, componentName);
      iInfo.put(EDNSubscriberCommonServerInfo.SOA.ComponentTopologyNodePath, componentTopologyNodePath);

      logger.log(Level.FINE, "Start handling request");
      handler.handleRequest(iInfo);
      logger.log(Level.FINE, "Finish handling request");

      // Set only once handleRequest has returned, so a failure anywhere above leaves context null
      // for postProcess.
      actionState.context = iInfo;
    } catch (Exception x) {
      logger.log(Level.WARNING,
        "Action preProcess exception [class="
          + this.getClass().getName() + "]", x);
      throw new RuntimeException(x);
    }
  }

  public void postProcess(LocalHolder holder,
    BTMActionState actionState, Throwable thrown) {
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
      // A thrown application exception is merely logged at FINEST; handleResponse below still runs
      // with holder.ret, and no fault callback is made.
      if ((null != thrown) && (logger.isLoggable(Level.FINEST))) {
        logger.log(
          Level.FINEST,
          "Exception is thrown from application. THIS IS NOT AN OBSERVER EXCEPTION. CONTINUE ONE WAY POST-PROCESS.");
      }
      // It is hard to tell for Mediator whether it is one way or not, here
      // we use a standard method. We can have a different method if needed
      handler.handleResponse(iInfo, holder.ret);

    } catch (Exception x) {
      logger.log(Level.WARNING,
        "Action postProcess exception [class="
          + this.getClass().getName() + "]", x);
      throw new RuntimeException(x);
    }
  }
}
