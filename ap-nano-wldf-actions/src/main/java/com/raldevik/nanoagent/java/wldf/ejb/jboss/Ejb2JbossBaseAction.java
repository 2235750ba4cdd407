/*
 * Drops calls to EJB 2 infrastructure methods on JBoss before the shared EJB capture in
 * BaseEjbAction runs, and gives the JBoss EJB 2 client and server actions one handler and logger.
 * The method-name check uses whichever getTargetMethod the subclass overrides.
 */
package com.raldevik.nanoagent.java.wldf.ejb.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.ejb.jboss.EjbJbossCommonInfo;
import com.raldevik.nanoagent.java.wldf.ejb.BaseEjbAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Base Jboss EJB action class.
 *
 */
public abstract class Ejb2JbossBaseAction extends BaseEjbAction
        implements EjbJbossCommonInfo {

    @Override
    protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
        Method targetMethod = getTargetMethod(holder, state);
        // Both subclasses override getTargetMethod to read the method from the JBoss Invocation
        // argument, so this is the invoked EJB method's name.
        String methodName = targetMethod.getName();
        // skip the EJB object infrastructure methods
        if (Arrays.asList("remove", "getHandle", "getPrimaryKey", "getEJBHome", "getEJBLocalHome")
                .contains(methodName)) {
            // Null means nothing is recorded. The check is by name only, so a business method
            // named remove or getHandle is skipped too.
            return null;
        }
        return super.populateInvocationInfo(holder, state);
    }

    @Override
    protected InvocationHandler getHandler() {
        return HANDLER;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
