/*
 * Builds invocation records for Spring RMI invoker objects on WebLogic. For the invocation wrapper
 * and its stub, the interface comes from the name the handler reports, and the method name comes
 * from the captured RemoteInvocation argument. Those records also carry the interface as the WSDL
 * interface and the method as the operation name. Other classes fall through to the generic
 * WebLogic path.
 */
package com.raldevik.nanoagent.java.wldf.rmi.weblogic.spring;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.wldf.rmi.weblogic.RmiWlsLogInvocation;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;

import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.support.RemoteInvocation;

public class RmiSpringLogInvocation extends RmiWlsLogInvocation {
    private static final long serialVersionUID = 1L;

    @Override
    public InvocationInfo populateInvocationInfo(LocalHolder tls, BTMActionState btmActionState) {
        Object target = getThis(tls, btmActionState);
        if (null == target) {
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER, "Null class captured by aspect in Rmi Logging of request");
            return null;
        }
        String targetClassName = target.getClass().getName();

        // The two recognised classes are matched by exact name and run identical steps. A failure
        // inside either branch returns null instead of falling back to the generic path.
        if (targetClassName.equals("org.springframework.remoting.rmi.RmiInvocationWrapper_Stub")) {
            try {
                RmiInvocationHandler invocationHandler = (RmiInvocationHandler) target;
                // Class.forName resolves the name with this class's own loader, so the interface
                // must be visible to that loader.
                Class remoteIntf = Class.forName(invocationHandler.getTargetInterfaceName());
                // Index 1 of the captured arguments must be a RemoteInvocation; an array that is
                // too short, a null element or another type throws and is caught below.
                String method = ((RemoteInvocation) btmActionState.args[1]).getMethodName();
                Object[] params = ActionUtils.getParams(tls);
                Class[] paramTypes = ActionUtils.getParameterTypes(tls);
                InvocationInfo invocationInfo = new InvocationInfo(method, params, paramTypes, remoteIntf, getDetectionMode());
                invocationInfo.put("target", target);

                // Set WSDL Interface Name 
                invocationInfo.setWsdlInterface(remoteIntf);
                invocationInfo.setOperationName(method);
                return invocationInfo;
            } catch (Exception e) {
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.log(Level.FINER, e.getMessage());
            }
        } else if (targetClassName.equals("org.springframework.remoting.rmi.RmiInvocationWrapper")) {
            try {
                RmiInvocationHandler invocationHandler = (RmiInvocationHandler) target;
                Class remoteIntf = Class.forName(invocationHandler.getTargetInterfaceName());
                String method = ((RemoteInvocation) btmActionState.args[1]).getMethodName();
                Object[] params = ActionUtils.getParams(tls);
                Class[] paramTypes = ActionUtils.getParameterTypes(tls);
                InvocationInfo invocationInfo = new InvocationInfo(method, params, paramTypes, remoteIntf, getDetectionMode());
                invocationInfo.put("target", target);
                // Set WSDL Interface Name 
                invocationInfo.setWsdlInterface(remoteIntf);
                invocationInfo.setOperationName(method);
                return invocationInfo;
            } catch (Exception e) {
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.log(Level.FINER, e.getMessage());
            }
        } else
            return super.populateInvocationInfo(tls, btmActionState);
        // This return is reached only after a caught exception in either branch.
        return null;
    }

}
