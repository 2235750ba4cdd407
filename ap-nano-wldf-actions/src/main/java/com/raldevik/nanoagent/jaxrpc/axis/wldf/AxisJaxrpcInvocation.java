/*
 * Hooks an Axis JAX-RPC invocation with an around action. preProcess builds an InvocationInfo
 * through AxisAppSpaceHandler.handleRequest and passes it to the shared handler; postProcess takes
 * it back from state.context and completes it with handleResponse. The two steps share data only
 * through state.context and keys inside the InvocationInfo, so postProcess depends on preProcess
 * having stored them. Errors in either step are logged as warnings and not rethrown.
 */
package com.raldevik.nanoagent.jaxrpc.axis.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.jaxrpc.axis.AxisBootstrapMessageContext;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ExcludeAxisInternalRmiFlow;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

public class AxisJaxrpcInvocation{   
    /**
     * Keys under which preProcess stores values in the InvocationInfo for postProcess to read.
     */
    private final static String MSG_SIZE_LIMIT = "msgSizeLimit";
    private final static String COLLECT_MSG    = "collectMsg";

    public static class JaxrpcInvocation extends JaxrpcAroundAction {
        @Override
        public void preProcess( LocalHolder holder, BTMActionState state) {
            try {
        		// Incremented before anything else can fail, so the counter is raised even if the
        		// rest of preProcess throws.
        		ExcludeAxisInternalRmiFlow.axisInternalCount.set(((Integer) ExcludeAxisInternalRmiFlow.axisInternalCount.get()).intValue()+1);
        		
                Object context = getParam(holder, state, 0);

                // Starts empty; handleRequest fills in the service and operation fields.
                InvocationInfo invocationInfo = new InvocationInfo(null, null, null, null, null);

                int msgSizeLimit = HANDLER.getSizeLimit(invocationInfo);

                AxisBootstrapMessageContext bootstrapContext = AxisAppSpaceHandler.handleRequest(context, invocationInfo, msgSizeLimit);
                if (bootstrapContext.isClient()) {
                    invocationInfo.setDetectionMode("CLIENT");
                } else {
                    invocationInfo.setDetectionMode("SERVER");
                }

                // A blank or missing service name is replaced by the handler's unknown-service
                // name, with a single space as the namespace.
                if (invocationInfo.serviceName== null || invocationInfo.serviceName.trim().equals("")) {
                    invocationInfo.serviceName = HANDLER.getUnknownServiceName();
                    invocationInfo.serviceNamespace =" ";
                }

                // Request text is captured only when the handler chooses to collect for this
                // endpoint. The flag is stored so the response side makes the same choice.
                boolean collectMsg = HANDLER.isCollectingMsgs(invocationInfo, bootstrapContext.getEndpointAddress());
                invocationInfo.put(COLLECT_MSG, new java.lang.Boolean(collectMsg));

                if (collectMsg){
                    AxisAppSpaceHandler.getSoapMessageInfo(bootstrapContext.getSMsg(), bootstrapContext.getAxisContext(), bootstrapContext, msgSizeLimit);
                }

                invocationInfo.put(MSG_SIZE_LIMIT, new Integer(msgSizeLimit));

                HANDLER.handleRequest(invocationInfo);
                // Reached only when every step above succeeded; postProcess reads the
                // InvocationInfo from here.
                state.context = invocationInfo;

            } catch (Throwable t) {
                LOGGER.log(Level.WARNING,"Stack Trace :: ", t);
            }
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state,Throwable t) {
            try {
        		int axisInternalCountValue = (Integer) ExcludeAxisInternalRmiFlow.axisInternalCount.get();
        		// Decremented only while positive, so an exit without a matching entry never takes
        		// the counter below zero.
        		if(axisInternalCountValue > 0){
        			ExcludeAxisInternalRmiFlow.axisInternalCount.set(((Integer) ExcludeAxisInternalRmiFlow.axisInternalCount.get()).intValue()-1);
        		}
                Object context = getParam(holder, state, 0);

                InvocationInfo invocationInfo = (InvocationInfo)state.context;

                // Unboxing depends on preProcess having stored the limit under this key.
                int msgSizeLimit = ((Integer)invocationInfo.get(MSG_SIZE_LIMIT)).intValue();

                AxisBootstrapMessageContext bootstrapContext = 
                        (AxisBootstrapMessageContext)invocationInfo.get("AxisBootstrapMessageContext");
                Boolean collectMsg = (Boolean)invocationInfo.get(COLLECT_MSG);

                bootstrapContext = AxisAppSpaceHandler.handleResponse(context, msgSizeLimit, bootstrapContext, collectMsg, t);

                invocationInfo.put("AxisBootstrapMessageContext", bootstrapContext);

                HANDLER.handleResponse(invocationInfo, null);

            } catch (Throwable e) {
                LOGGER.log(Level.WARNING,"Stack Trace :: ", e);
            }
        }
    }
}
