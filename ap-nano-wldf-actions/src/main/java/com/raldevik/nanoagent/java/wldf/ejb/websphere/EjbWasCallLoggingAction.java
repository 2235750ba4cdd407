/*
 * Client-side variant of the WebSphere EJB logging action that reports detection mode CLIENT
 * instead of SERVER. The business interface lookup and service naming come unchanged from the
 * parent.
 */
package com.raldevik.nanoagent.java.wldf.ejb.websphere;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

/******************************************************************************
 * This class handles client-side logging for <code>WebSphere</code> EJB
 * applications.
 ******************************************************************************/
public class EjbWasCallLoggingAction extends EjbWasLoggingAction {

    protected String getDetectionMode() {
        return "CLIENT";
    }

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder localStore, BTMActionState btmContext) {

        // Delegates as is, so the invocation record is built exactly as for the server-side
        // parent.
        return super.populateInvocationInfo(localStore, btmContext);
    }

}
