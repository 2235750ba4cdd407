/*
 * Ties the inherited WSCallBackAction to the HANDLER and LOGGER constants of
 * DirectBindingCallBackInfo, qualifying both with that interface's name.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.DirectBindingCallBackInfo;

import java.util.logging.Logger;

public class DirectBindingCallBackAction extends WSCallBackAction implements DirectBindingCallBackInfo {

    public InvocationHandler getHandler() {
        return DirectBindingCallBackInfo.HANDLER;
    }

    public Logger getLogger() {
        return DirectBindingCallBackInfo.LOGGER;
    }
}
