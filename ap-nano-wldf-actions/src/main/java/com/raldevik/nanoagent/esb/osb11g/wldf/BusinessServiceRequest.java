/*
 * Instruments calls that OSB sends out to a backend (business) service. LogInvocation runs around
 * the send. Before the call it builds an OsbInvocationInfo from the MessageContext and
 * TransportSendListener parameters and gives it to the business handler, and also to the
 * split-join handler when the message belongs to a split-join. After the call it reports a
 * response only when the call threw. TraceSBTransport runs on its own: it fills the pending info
 * held in OsbCommonInfo.jndiProviderInfo with the remote host and port from the SB dispatcher's
 * stub, then clears that slot.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.bea.wli.sb.context.MessageContext;
import com.bea.wli.sb.transports.TransportSendListener;
import com.bea.wli.sb.transports.client.impl.SBClientConnection;
import com.bea.wli.sb.transports.sb.bean.SBDispatcher;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;

/**
 * The business request class. It collects the infomation from the request which
 * are sent out to the backend service.
 */
public class BusinessServiceRequest {
    /**
     * The around action which records the <code>MessageContext</code> and the
     * <code>TransportSendListener</code> of an outgoing business service request, and
     * reports a fault response when the call throws.
     */
    public static class LogInvocation extends OsbRequestAroundAction {
      	
    	@Override
        protected InvocationInfo copyInvocationInfo(InvocationInfo info) {
            InvocationInfo newInfo = new OsbInvocationInfo();
            newInfo.put("MessageContext", info.get("MessageContext"));
            newInfo.put("TransportSendListener", info.get("TransportSendListener"));
            return newInfo;
        }
    	
        @Override
    	protected InvocationInfo populateRequestInvocationInfo(LocalHolder holder,
    			BTMActionState diagnosticsActionState) {
            // Parameter 1 of the instrumented call is the MessageContext. Without it no info is
            // built, so the base preProcess calls no handler and stores null as the action
            // context.
            MessageContext messageCtx = (MessageContext) getParam(holder,
                    diagnosticsActionState, 1);
            if (messageCtx == null) {
                LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
                return null;
            }
            
            OsbActionUtils.logMessageCtx(messageCtx, "Handle Business Request.\n");
            // Parameter 2 is the send listener, stored as is, null included.
            TransportSendListener tsl = (TransportSendListener) getParam(holder,
                    diagnosticsActionState, 2);
            final OsbInvocationInfo info = new OsbInvocationInfo();
            info.put("MessageContext", messageCtx);
            info.put("TransportSendListener", tsl);            
            return info;
    	}
    	
    	@Override
        protected InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
                BTMActionState diagnosticsActionState, Throwable t) {
            // The base postProcess calls this only when needsResponse holds, that is, only for a
            // call that threw. The info carries the message context and the Throwable t so the
            // handler can report a fault.
            MessageContext messageCtx = (MessageContext) getParam(holder,
                    diagnosticsActionState, 1);
            if (messageCtx == null) {
                LOGGER.log(Level.SEVERE, "Argument passed is null, MessageContext");
                return null;
            }
            OsbActionUtils.logMessageCtx(messageCtx, "Handle Business Fault Response.\n");
            final OsbInvocationInfo info = new OsbInvocationInfo();
            info.put("MessageContext", messageCtx);
            info.put("Throwable", t);
            return info;
    	}

        @Override
        protected InvocationHandler getInvocationHandler() {
            return BUSINESS_HANDLER;
        }

        @Override
        protected InvocationHandler getPostProcessInvocationHandler() {
            return SPLIT_JOIN_HANDLER;
        }

        @Override
        protected boolean needsPostProcess(InvocationInfo info) {
            // Only messages that OsbCommonUtils reports as split-join go to the split-join
            // handler. The base class calls that handler after the business handler on the request
            // and before it on the response.
            MessageContext messageCtx = (MessageContext) info.get("MessageContext");
            return OsbCommonUtils.isSplitJoin(messageCtx);
        }
        
        @Override
        protected boolean needsResponse(LocalHolder holder, BTMActionState diagnosticActionState,
                Throwable t) {
            // A normal return produces no response event here; only a call that threw is reported,
            // as a business fault.
            return t != null;
        }
        
        @Override
        protected boolean needsCleanUp(LocalHolder holder,
                BTMActionState diagnosticActionState, Throwable t) {
            // Reads the info that preProcess stored as the action context. Cleanup runs only when
            // that info has a "CleanUpFlag" entry.
            InvocationInfo info = (InvocationInfo) diagnosticActionState.context;
            return info.get("CleanUpFlag") != null;
        }
        
        @Override
        protected boolean needsUnmark(LocalHolder holder,
                BTMActionState diagnosticActionState, Throwable t) {
            InvocationInfo info = (InvocationInfo) diagnosticActionState.context;
            return info.get("UnmarkFlag") != null;
        }
        
        @Override
        protected void unmark(LocalHolder holder,
                BTMActionState diagnosticActionState, Throwable t) {
            // Lifts the "JMS_PROBE" exclusion, then removes the flag, so needsUnmark returns false
            // for this context afterwards.
            BTMAroundAction.unmarkExclusion("JMS_PROBE");
            InvocationInfo info = (InvocationInfo) diagnosticActionState.context;
            info.remove("UnmarkFlag");

        }

        @Override
        protected void cleanUp(LocalHolder holder,
                BTMActionState diagnosticActionState, Throwable t) {
            InvocationInfo info = (InvocationInfo) diagnosticActionState.context;
            // Removes the caller from the business handler before clearing the flag. The base
            // postProcess calls this after any response has been handled.
            getInvocationHandler().removeTheCaller();
            info.remove("CleanUpFlag");
        }

        protected void initResponse(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t) {
            // Runs only on the fault path, before the fault info is built. It clears the pending
            // JNDI provider info slot that TraceSBTransport reads.
            OsbCommonInfo.jndiProviderInfo.remove();
        }
    }

    /**
     * The action which collects the host/port information of the backend service. It
     * reads the dispatcher of the underlying <code>SBClientConnection</code> and, when
     * the dispatcher is stub-based, copies the remote host/port from its stub info into
     * the pending JNDI provider invocation info.
     */
    public static class TraceSBTransport extends OsbStatelessAction {
        
        protected InvocationHandler getInvocationHandler() {
            return BUSINESS_HANDLER;
        }
        
    	
        public void process(LocalHolder holder) {
            // Does work only when pending provider info exists; otherwise the call passes through
            // untouched.
            InvocationInfo info = (InvocationInfo) OsbCommonInfo.jndiProviderInfo.get();
            if (info != null) {
                // Reads the member named "connection" of the instrumented outbound connection,
                // then that connection's member named "dispatcher".
                Object sbOutboundConnection = getThis(holder);
                SBClientConnection sbClientConnection = (SBClientConnection) OsbCommonUtils
                        .getMember(sbOutboundConnection, "connection");
                SBDispatcher dispatcher = (SBDispatcher) OsbCommonUtils.getMember(
                        sbClientConnection, "dispatcher");
                // Only a dispatcher that JavaUtils.is accepts as a StubInfoIntf can supply a host
                // and port. For any other dispatcher the info is left unchanged.
                if (JavaUtils.is(dispatcher, StubInfoIntf.class)) {
                    StubInfo stubInfo = ((StubInfoIntf) dispatcher).getStubInfo();
                    OsbActionUtils.populateRemoteInfo(info, stubInfo);
                }
                // The slot is cleared whether or not the dispatcher supplied a host, so this
                // action fills each pending info at most once.
                OsbCommonInfo.jndiProviderInfo.remove();
            }
        }
    }
}
