/*
 * Records the server side of an EJB 2 call on JBoss, where the instrumented object is the bean
 * Container and argument 0 is the JBoss Invocation. The Invocation's type decides between the
 * container's local and remote interface as business interface. fetchExtraInfo then records the
 * bean's JNDI name, taking it from the invocation context or, failing that, from the container's
 * bean metadata.
 */
package com.raldevik.nanoagent.java.wldf.ejb.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;

import org.jboss.ejb.Container;
import org.jboss.invocation.Invocation;
import org.jboss.invocation.InvocationContext;
import org.jboss.invocation.InvocationKey;

/**
 * This class handles EJB 2's client server monitoring
 *
 */
public class Ejb2JbossServerAction extends Ejb2JbossBaseAction {

    @Override
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder holder, BTMActionState state) {

        info.serviceName = info.getWsdlInterface().getSimpleName();
        info.serviceNamespace = info.getWsdlInterface().getName();
        Invocation invocation = (Invocation) getParam(holder, state, 0);
        String jndiName = null;
        InvocationContext invocationContext = invocation.getInvocationContext();
        if (invocationContext != null) {
            jndiName = (String) invocationContext.getValue(InvocationKey.JNDI_NAME);
        }
        // This branch runs when the invocation has no context or the context holds no JNDI_NAME
        // value. SESSION_BEAN_NAME then comes from the container object name's JNDI name in the
        // bean metadata.
        if (jndiName == null) {
            Container container = (Container) getThis(holder, state);
            jndiName = container.getBeanMetaData().getContainerObjectNameJndiName();
        }
        info.put("SESSION_BEAN_NAME", jndiName);
        return info;
    }


    @Override
    protected String getDetectionMode() {
        return "CLIENT_SERVER";
    }

    @Override
    protected Class getBusinessInterface(Object callee, LocalHolder holder, BTMActionState state) {
        Container container = (Container) getThis(holder, state);
        Invocation invocation = (Invocation) getParam(holder, state, 0);
        // The type's string form is compared with LOCAL. Every other type, including a remote one,
        // selects the container's remote interface class.
        boolean isLocal = invocation.getType().toString().equals("LOCAL");

        if (isLocal)
            return container.getLocalClass();
        else
            return container.getRemoteClass();
    }


    @Override
    protected Method getTargetMethod(LocalHolder holder, BTMActionState state) {
        Invocation invocation = (Invocation) getParam(holder, state, 0);
        // The method comes from the Invocation rather than the instrumented call, so the base
        // method builds the name and parameter types from the bean's invoked method.
        return invocation.getMethod();
    }

    @Override
    protected Object[] getTargetMethodParams(LocalHolder holder, BTMActionState state) {
        Invocation invocation = (Invocation) getParam(holder, state, 0);
        return invocation.getArguments();
    }
}
