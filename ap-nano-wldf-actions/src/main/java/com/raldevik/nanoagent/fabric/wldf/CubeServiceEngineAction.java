/*
 * Routes instrumented calls to the BPMN or BPEL engine action by the simple class name of the
 * target object, creating a fresh delegate for each call. preProcess gets the target from the join
 * point. postProcess gets it from the InvocationInfo that state.context holds once the request was
 * handled, and passes the same state to the delegate. Its own getHandler returns null.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.fabric.bootstrap.CubeServiceEngineInfo;
import com.raldevik.nanoagent.fabric.bootstrap.FabricCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CubeServiceEngineAction extends FabricServiceEngineAction
        implements CubeServiceEngineInfo {

    public CubeServiceEngineAction() {

    }

    @Override
    public void preProcess(LocalHolder holder, BTMActionState state) {
        final Object targetObject = getThis(holder, state); // We cannot use iInfo at handleRequest for postProcess
        if (targetObject != null) {
            String targetName = targetObject.getClass().getSimpleName();
            // Matching is by simple class name only, so a class named BPMNServiceEngine in any
            // package matches, while a subclass with another name falls through to the log branch.
            if (targetName.equals("BPMNServiceEngine")) {
                BPMNServiceEngineAction bpmnServiceEngineAction = new BPMNServiceEngineAction();
                bpmnServiceEngineAction.preProcess(holder,state);

            } else if (targetName.equals("BPELServiceEngine")) {
                BPELServiceEngineAction bpelServiceEngineAction = new BPELServiceEngineAction();
                bpelServiceEngineAction.preProcess(holder,state);
            }
            else {
                // Other targets are only logged at FINEST and are not traced.
                getLogger().log(Level.FINEST,"Not either BPELServiceEngine or BPMNServiceEngine");
            }
        }
    }

    @Override
    public void postProcess(LocalHolder context, BTMActionState state, Throwable t) {
        Logger logger = getLogger();
        // state.context must hold the InvocationInfo from the request. If it holds another type,
        // this cast throws ClassCastException.
        InvocationInfo iInfo = (InvocationInfo) state.context;
        if (iInfo == null){
            logger.warning("Cannot proceed because InvocationInfo is null. Possibly handleRequest failed.");
            return;
        }

        final Object targetObject = iInfo.get(FabricCommonInfo.COMMON.targetObject);
        if (targetObject != null) {
            String targetName = targetObject.getClass().getSimpleName();
            // Unlike preProcess, an unmatched target is ignored without logging. A null target
            // object in iInfo skips delegation entirely.
            if (targetName.equals("BPMNServiceEngine")) {
                BPMNServiceEngineAction bpmnServiceEngineAction = new BPMNServiceEngineAction();
                 bpmnServiceEngineAction.postProcess(context,state,t);
            } else if (targetName.equals("BPELServiceEngine")) {
                BPELServiceEngineAction bpelServiceEngineAction = new BPELServiceEngineAction();
                bpelServiceEngineAction.postProcess(context,state,t);
            }
        }
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Returns null, since the work is done by the BPMN and BPEL delegates.
     */
    public InvocationHandler getHandler(){
        return null;
    }
}
