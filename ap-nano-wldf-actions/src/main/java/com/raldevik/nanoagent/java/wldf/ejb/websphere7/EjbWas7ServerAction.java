/*
 * Server-side WebSphere 7 action that takes the callee's first directly declared interface as the
 * business interface. It names the service after the interface held in the invocation record:
 * simple name for the service, qualified name for the namespace.
 */
package com.raldevik.nanoagent.java.wldf.ejb.websphere7;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

public class EjbWas7ServerAction extends EjbWas7Action {

	@Override
	protected String getDetectionMode() {
		return "SERVER";
	}

	@Override
	protected Class getBusinessInterface(Object callee, LocalHolder localStore, BTMActionState btmContext) {
		// A callee whose class declares no interfaces directly throws
		// ArrayIndexOutOfBoundsException here.
		return callee.getClass().getInterfaces()[0];
    }
    
    @Override
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder localStore, BTMActionState btmContext) {
        info.serviceName = info.getWsdlInterface().getSimpleName();
        info.serviceNamespace = info.getWsdlInterface().getName();
        return info;
    }
}
