/*
 * Base before-and-after action for calls into a fabric component whose first three arguments are a
 * NormalizedMessage, an Operation and an InvocationContext. preProcess resolves the wire direction
 * and the composite model and fills an InvocationInfo with that shared data. It then lets the
 * subclass add its own entries through populateInvocationInfo, and only when that returns true
 * calls handleRequest and stores the info in state.context. postProcess needs that stored info: it
 * reports a thrown exception through handleFault, otherwise a response through handleResponse,
 * with null for one-way calls or non-message results. Several missing inputs end preProcess
 * quietly instead of failing, which leaves postProcess with nothing to do.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricComponentInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.fabric.common.InvocationContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.fabric.common.Operation;
import oracle.fabric.composite.model.CompositeModel;
import oracle.integration.platform.kernel.FabricMeshUtils;

abstract public class FabricComponentAction extends BTMAroundAction implements FabricComponentInfo {

  /**
   * Subclasses return the handler used for the request, fault and response callbacks.
   */
  abstract protected InvocationHandler getHandler();

  /**
   * Delegates to getHandler, so overriding getHandler changes what this returns too.
   */
  protected InvocationHandler getInvocationHandler() {
    return getHandler();
  }

  /**
   * Adds subclass-specific entries to an InvocationInfo already holding the common data; returning
   * false skips handleRequest and leaves state.context unset, so postProcess does nothing for that
   * call.
   */
  abstract protected boolean populateInvocationInfo(InvocationInfo invInfo) throws Exception;

  public void preProcess(LocalHolder holder, BTMActionState state) {
    InvocationHandler handler = getHandler();
    Logger logger = getLogger();
    try {
      // The object whose method was intercepted; recorded as targetObject further down.
      Object targetObject = super.getThis(holder, state);
      String methodName = holder.jp.getMethodName();
      if (logger.isLoggable(Level.FINEST)) {
        Class interceptedClass = super.getJoinpointClass(holder);
        logger.finest("Action preProcess [targetClass="
          + targetObject.getClass().getSimpleName()
          + "][interceptedClass=" + interceptedClass
          + "][method=" + methodName + "]");
      }
      // The message, operation and invocation context are the first three parameters
      NormalizedMessage normalizedMessage = (NormalizedMessage) super.getParam(holder, state, 0);
      Operation operation = (Operation) super.getParam(holder, state, 1);
      InvocationContext invContext = (InvocationContext) super.getParam(holder, state, 2);
      // A null among the three arguments is logged and the call is left untracked rather than
      // failing the intercepted method.
      if (normalizedMessage == null || operation == null || invContext == null) {
        logger.warning("Cannot process due to null parameter. "
          + "[invContext=" + invContext + "]"
          + "[operation=" + operation + "]"
          + "[normalizedMessage" + normalizedMessage + "]");
        return;
      }
      // A wire may not be available from the Invocation Context. If that's the case, we cannot
      // find out the source and target
      if (invContext.getWire() == null) {
        logger.warning("No wire available. "
          + "[invContext=" + invContext + "]"
          + "[operation=" + operation + "]"
          + "[normalizedMessage" + normalizedMessage + "]");
        return;
      }
      InvocationContext.Wire wire = invContext.getWire();

      String targetWireURI;
      String sourceWireURI;
      if (wire != null) {
        // For isCallback, we just have to use InvocationContext's property
        if (!(invContext.isCallback())) {
          targetWireURI = wire.getTargetURI();
          sourceWireURI = wire.getSourceURI();
        } else {
          // On a callback the message travels back along the wire, so source and target are
          // swapped: a wire from A to B yields source B and target A.
          targetWireURI = wire.getSourceURI();
          sourceWireURI = wire.getTargetURI();
        }
      } else {
        targetWireURI = null;
        sourceWireURI = null;
      }
      
      if (logger.isLoggable(Level.FINEST)) {
      logger.finest("Wire [original=" + wire + "][callback="
        + invContext.isCallback() + "][determinedSource=" + sourceWireURI
        + "][determinedTarget=" + targetWireURI + "]");
      }
      
      // Same lookup order as the subscriber action: the active model for the composite DN first,
      // then getCompositeModel on the same DN.
      CompositeModel tempCompositeModel = FabricMeshUtils.getDeployedCompositesManager()
          .getActiveCompositeModel(invContext.getCompositeDN());

      CompositeModel compositeModel = tempCompositeModel != null ? tempCompositeModel :
          FabricMeshUtils.getDeployedCompositesManager().getCompositeModel(invContext.getCompositeDN());

      // Unlike the other checks, a missing model is logged only at FINE before returning, and no
      // InvocationInfo is created.
      if (compositeModel == null) {
        logger.fine("Unable to get composite model. [compositeDN=" +
            invContext.getCompositeDN() + "]");
        return;
      }

      // pre-process common info to be available on the invocation information
      InvocationInfo iInfo = new InvocationInfo(null, null, null, null, "CLIENT_SERVER");
      // The message is stored both under its parameter key and as requestMessage below, so
      // handlers reading either key get the same object.
      iInfo.put(FabricComponentInfo.PARAM.normalizedMessage, normalizedMessage);
      iInfo.put(FabricComponentInfo.PARAM.operation, operation);
      iInfo.put(FabricComponentInfo.PARAM.invContext, invContext);
      iInfo.put(FabricCommonInfo.WIRE.wire, wire);
      iInfo.put(FabricCommonInfo.WIRE.callback, invContext.isCallback());
      iInfo.put(FabricCommonInfo.WIRE.sourceWireURI, sourceWireURI);
      iInfo.put(FabricCommonInfo.WIRE.targetWireURI, targetWireURI);
      iInfo.put(FabricCommonInfo.MODEL.compositeModel, compositeModel);
      // DN, name and folder come from the resolved model, not from invContext.
      iInfo.put(FabricCommonInfo.COMMON.compositeDN, compositeModel.getDN());
      iInfo.put(FabricCommonInfo.COMMON.compositeName, compositeModel.getName());
      iInfo.put(FabricCommonInfo.COMMON.compositeFolder, compositeModel.getFolder());
      iInfo.put(FabricCommonInfo.COMMON.targetObject, targetObject);
      iInfo.put(FabricCommonInfo.COMMON.methodName, methodName);
      iInfo.put(FabricCommonInfo.COMMON.requestMessage, normalizedMessage);
      // Records the simple name of the join point's class, the same class logged above as
      // interceptedClass.
      iInfo.put(FabricCommonInfo.ACTION.actionSimpleClassName,
          super.getJoinpointClass(holder).getSimpleName());

      // The subclass decides here whether this call is tracked at all.
      boolean success  = populateInvocationInfo(iInfo);
      if (success) {
        handler.handleRequest(iInfo);
        // Stored after handleRequest returns, so a throwing handler leaves context unset.
        state.context = iInfo;
      }
    } catch (Exception x) {
      logger.log(Level.WARNING,
        "Action preProcess exception [class="
          + this.getClass().getName() + "]", x);
      // Any exception, including one from populateInvocationInfo or handleRequest, is logged at
      // WARNING and rethrown wrapped.
      throw new RuntimeException(x);
    }
  }

  public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
    InvocationHandler handler = getHandler();
    Logger logger = getLogger();
    // Holds what preProcess stored, or null when it returned early or failed before storing.
    Object obj = state.context;
    if (obj == null) {
      logger.warning("Cannot proceed because InvocationInfo is null. "
        + "Possibly handleRequest failed.");
      return;
    }
    // Guards against a context of another type before the cast below.
    if(!(obj instanceof InvocationInfo)) {
      logger.warning("Cannot proceed because there is no InvocationInfo is null. "
        + "Possibly handleRequest failed.");
      return;
    }

    InvocationInfo iInfo = (InvocationInfo) obj;

    try {
      // A throwable from the intercepted method takes precedence: only handleFault is called, and
      // the return value is ignored.
      if (t != null) {
        handler.handleFault(iInfo, t);
      } else if (!iInfo.isOneWay) {
        // Get the return value
        Object resp = holder.ret;
        // For a two-way call the result is passed on only when it is a NormalizedMessage; null or
        // any other type is logged and sent as a null response, the same as a one-way call.
        if (resp == null
          || !(resp instanceof NormalizedMessage)) {
          logger
            .warning("Response is not NormalizedMessage. Handle response as oneWay. [responseClassName"
              + (resp == null ? null : resp.getClass().getName()) + "]");
          handler.handleResponse(iInfo, null);
        } else {
          handler.handleResponse(iInfo, resp);
        }
      } else {
        // One-way calls always get a null response, whatever holder.ret holds.
        if (logger.isLoggable(Level.FINEST))
          logger.finest("Response for oneWay");
        handler.handleResponse(iInfo, null);
      }

    } catch (Exception x) {
      logger.log(Level.WARNING,
        "Action postProcess exception [class="
          + this.getClass().getName() + "]", x);
      // Failures inside the callbacks are logged and rethrown wrapped in RuntimeException, as in
      // preProcess.
      throw new RuntimeException(x);
    }
  }
}
