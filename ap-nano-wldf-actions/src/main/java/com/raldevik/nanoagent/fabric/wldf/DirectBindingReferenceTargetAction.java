/*
 * Reuses the interception logic of WSAReferenceTargetAction unchanged, but routes reporting and
 * logging to the handler and logger declared by DirectBindingReferenceTargetInfo.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.DirectBindingReferenceTargetInfo;

import java.util.logging.Logger;

public class DirectBindingReferenceTargetAction extends WSAReferenceTargetAction implements DirectBindingReferenceTargetInfo {

    @Override
    public InvocationHandler getHandler() {
        return DirectBindingReferenceTargetInfo.HANDLER;
    }

    @Override
    public Logger getLogger() {
        return DirectBindingReferenceTargetInfo.LOGGER;
    }
}
