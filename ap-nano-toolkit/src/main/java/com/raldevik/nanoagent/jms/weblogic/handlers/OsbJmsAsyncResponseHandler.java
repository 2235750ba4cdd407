/*
 * Takes the CDI from the invocation info's businessCDI entry instead of from the JMS message or
 * thread, and setCDI never stores it, always returning false.
 */
package com.raldevik.nanoagent.jms.weblogic.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;

public class OsbJmsAsyncResponseHandler extends JmsResourcesHandler {

    @Override
    protected CallerDependencyInfo getCDI(InvocationInfo info) {
        return (CallerDependencyInfo)info.get("businessCDI"); 
    }

    @Override
    protected boolean setCDI(CallerDependencyInfo cdi, InvocationInfo info) { 
        return false; 
    }
}
