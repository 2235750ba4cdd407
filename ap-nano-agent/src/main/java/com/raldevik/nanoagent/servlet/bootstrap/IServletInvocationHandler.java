/*
 * Servlet handler contract that extends InvocationHandler with a call that fills a given
 * InvocationInfo and reports success, and a call that returns the container version.
 */
package com.raldevik.nanoagent.servlet.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

public interface IServletInvocationHandler extends InvocationHandler {

    public boolean populateInvocationInfo(InvocationInfo invocationInfo);

    public String getContainerVersion();

}
