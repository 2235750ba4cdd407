/*
 * Shared helpers for the OSB actions. One copies the remote host and port of an RMI stub into an
 * invocation info. The other traces a message context's inbound and outbound endpoints at FINEST
 * level.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.bea.wli.sb.context.MessageContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.rjvm.JVMID;
import weblogic.rmi.cluster.ClusterableRemoteRef;
import weblogic.rmi.extensions.server.CollocatedRemoteReference;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.internal.StubInfo;

public class OsbActionUtils {

    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION, "OSB");

    /**
     * Populates target host info from stub info to invocation info
     */
    static void populateRemoteInfo(InvocationInfo info, StubInfo stubInfo) {
        // A null stub info or a null remote reference leaves the info unchanged.
        if (stubInfo != null) {
            RemoteReference reference = stubInfo.getRemoteRef();
            if (reference != null) {
                if (reference instanceof ClusterableRemoteRef) {
                    // For a clustered reference, the current replica is used, so the host reported
                    // is the one the stub points at now.
                    reference = ((ClusterableRemoteRef) reference).getCurrentReplica();
                }
                // "replaceTargetHost" is set even for a collocated reference, which gets no
                // address or port entries.
                info.put("replaceTargetHost", true);
                if (!(reference instanceof CollocatedRemoteReference)) {
                    JVMID jvmid = (JVMID) reference.getHostID();
                    
                    info.put("JVMID_ADDR", jvmid.getPublicAddress());
                    info.put("JVMID_PORT", jvmid.getPublicPort());
                }
            }
        }
    }


    static void logMessageCtx(MessageContext messageCtx, String comments) {
        // Nothing is read from the context unless FINEST is enabled. A failure reading either
        // variable is logged, never thrown.
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, comments);
            try {
                logger.log(Level.FINEST, "Inbound Endpoint: \n"
                        + messageCtx.getVariableValue("inbound"));
                logger.log(Level.FINEST, "Outbound Endpoint: \n"
                        + messageCtx.getVariableValue("outbound"));
            } catch (Exception ex) {
                logger.log(Level.FINEST, "Failed to log messageCtx.", ex);
            }
        }
    }
}
