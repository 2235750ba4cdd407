/*
 * Client-side WebSphere 7 action that reads everything from the intercepted CORBA stub rather than
 * from the callee. The stub's first declared interface gives both the business interface and the
 * service name, and the stub's initial IOR profile gives the remote host and port, recorded with
 * scheme "iiop".
 */
package com.raldevik.nanoagent.java.wldf.ejb.websphere7;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.ibm.rmi.Profile;
import com.ibm.rmi.corba.ClientDelegate;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * This class handles client-side logging for <code>WebSphere 7</code> EJB applications.
 * 
 */
public class EjbWas7ClientAction extends EjbWas7Action {

    @Override
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder localStore, BTMActionState btmContext) {
        // The target is the intercepted stub itself, the same object that getBusinessInterface
        // reads.
        Object target = this.getThis(localStore, btmContext);

        Class remoteIntf = target.getClass().getInterfaces()[0];

        info.serviceName = remoteIntf.getSimpleName();
        info.serviceNamespace = remoteIntf.getName();

        // The cast chain needs a CORBA ObjectImpl whose delegate is an IBM ClientDelegate; any
        // other stub throws ClassCastException.
        Profile remoteProfile = (Profile) ((ClientDelegate) ((ObjectImpl) target)._get_delegate()).getInitialIOR()
                .getProfile();

        String remoteHost = remoteProfile.getHost();
        int remotePort = remoteProfile.getPort();

        info.put("JVMID_ADDR", remoteHost);
        info.put("JVMID_PORT", remotePort);
        info.put("SCHEME", "iiop");

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.log(Level.FINEST, "Obtained EJB URL on remote client as:iiop://" + remoteHost + ":" + remotePort);
        }

        return info;
    }

    protected String getDetectionMode() {
        return "CLIENT";
    }

    @Override
    protected Class getBusinessInterface(Object callee, LocalHolder localStore, BTMActionState btmContext) {
        // The callee argument is ignored; the interface comes from the intercepted stub.
        Object target = this.getThis(localStore, btmContext);
        Class remoteIntf = target.getClass().getInterfaces()[0];
        return remoteIntf;
    }

}
