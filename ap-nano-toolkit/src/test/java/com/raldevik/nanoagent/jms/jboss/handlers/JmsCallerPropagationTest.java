package com.raldevik.nanoagent.jms.jboss.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.jms.JmsCallerPropagation;

/** On HornetQ. */
public class JmsCallerPropagationTest extends JmsCallerPropagation {

    protected boolean send(CallerDependencyInfo cdi, InvocationInfo info) {
        return new JmsResourcesHandler().setCDI(cdi, info);
    }

    protected CallerDependencyInfo listen(InvocationInfo info) {
        return new JmsMessageListenerHandler().getCDI(info);
    }
}
