package com.raldevik.nanoagent.jms.weblogic.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jms.JmsCallerPropagation;

import javax.jms.Message;

import org.junit.Test;

/** On the application server; a receive leaves no caller in the message. */
public class JmsCallerPropagationTest extends JmsCallerPropagation {

    protected boolean send(CallerDependencyInfo cdi, InvocationInfo info) {
        return new JmsResourcesHandler().setCDI(cdi, info);
    }

    protected CallerDependencyInfo listen(InvocationInfo info) {
        return new JmsMessageListenerHandler().getCDI(info);
    }

    @Test
    public void receiveWritesNoCaller() throws Exception {
        Message received = message();
        assertFalse(send(sendOfBilling(), invocation("receive", received)));
        assertNull(listen(invocation("onMessage", received)));
    }
}
