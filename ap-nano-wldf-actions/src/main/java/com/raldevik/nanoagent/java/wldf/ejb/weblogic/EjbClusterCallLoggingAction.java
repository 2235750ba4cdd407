/*
 * Completes a clustered EJB client call. It does not build new info; it reuses the InvocationInfo
 * that EjbWls9CallLoggingAction parked in a thread local when the stub's reference was
 * clusterable. It then fills the remote address from the RemoteReference passed as parameter 0 of
 * the intercepted method. With nothing parked, it returns null and nothing is recorded.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.EJBActionContext;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

import weblogic.rmi.extensions.server.RemoteReference;

public class EjbClusterCallLoggingAction extends EjbWls9CallLoggingAction {
    protected InvocationInfo populateInvocationInfo( LocalHolder localHolder, BTMActionState diagnosticActionState ) {
        //reuse the info stored for the cluster stub and fill in the remote address
        InvocationInfo invocationInfo = EJBActionContext.getClusterStubTL();
        if(invocationInfo != null) {
          // Parameter 0 must be a RemoteReference; fetchRemoteAddress writes JVMID_ADDR,
          // JVMID_PORT and SCHEME into the reused info.
          if(fetchRemoteAddress(invocationInfo, (RemoteReference) ActionUtils.getParams( localHolder )[0])) {
        	// The guard avoids building the four log strings unless FINEST is enabled.
        	if(getLogger().isLoggable(Level.FINEST)) {
	            getLogger().log (Level.FINEST, "The EJB client is working in a cluster environment");
	            getLogger().log (Level.FINEST, "Target Class=" + invocationInfo.serviceName + " mode = " + invocationInfo.getDetectionMode());
	            getLogger().log (Level.FINEST, "Remote Interface Class= " + invocationInfo.serviceNamespace);
	            getLogger().log (Level.FINEST, "operation name=" + invocationInfo.getOperationName());
        	}
            return invocationInfo;
          }
        }
        return null;
    }
    protected InvocationHandler getInvocationHandler() {
        return null;
    }
}
