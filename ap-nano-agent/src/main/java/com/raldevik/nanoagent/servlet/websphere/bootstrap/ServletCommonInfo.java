/*
 * Gives the WebSphere servlet hooks one shared handler, its logger, string keys and a list of
 * excluded package names. The handler is looked up by class name when the interface is first
 * initialized, and every implementer reads these same instances.
 */
package com.raldevik.nanoagent.servlet.websphere.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.servlet.bootstrap.IServletInvocationHandler;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Contains IDs needed to communicate with WasServletHandler.
 *
 */
public interface ServletCommonInfo {
    IServletInvocationHandler HANDLER = (IServletInvocationHandler)ObserverImplAcquirer.getInvocationHandler(
            "com.raldevik.nanoagent.servlet.websphere.handlers.WasServletHandler");
    /**
     * This runs after HANDLER because field initializers run in textual order, so moving it above
     * HANDLER would read a null handler.
     */
    Logger LOGGER = HANDLER.getActionLogger();

    String SERVLET_REQUEST = "SERVLET_REQUEST";
    String SERVLET_RESPONSE = "SERVLET_RESPONSE";
    String SERVLET_MESSAGE_CONTEXT = "SERVLET_MESSAGE_CONTEXT";
    String SERVLET_FAULT_DETECTED = "SERVLET_FAULT_DETECTED";
    String SERVLET_REMOVE_CALLER = "SERVLET_REMOVE_CALLER";
    String ORA_UCM_INFO = "ORA_UCM_INFO";
    String JSESSIONID = "JSESSIONID";

    /**
     * Arrays.asList gives a fixed-size list, so set works but add or remove throws.
     */
    List<String> excludedPackages = Arrays.asList(
            "org.apache.axis.transport.http",
            "com.ibm.ws.websvcs.transport.http",
            "com.ibm.ws.webservices.engine.transport.http"
    );
}
