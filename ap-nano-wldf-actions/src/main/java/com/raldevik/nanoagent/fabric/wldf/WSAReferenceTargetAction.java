/*
 * Binds the reference-target behaviour of BaseReferenceTargetAction to the handler and logger
 * constants of WSAReferenceTargetInfo.
 */
package com.raldevik.nanoagent.fabric.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.fabric.bootstrap.WSAReferenceTargetInfo;

import java.util.logging.Logger;

/**
 *	BTM patch point from here
 * 
 *  Outbound endpoint interceptor
 *  WSOutbound WSAOutbound WSAReferenceTarget
 *
 */
public class WSAReferenceTargetAction extends BaseReferenceTargetAction implements WSAReferenceTargetInfo {

    /**
     * These are qualified with the interface name, so the constants come from
     * WSAReferenceTargetInfo.
     */
    @Override
    public InvocationHandler getHandler(){
        return WSAReferenceTargetInfo.HANDLER;
    }

    @Override
    public Logger getLogger(){
        return WSAReferenceTargetInfo.LOGGER;
    }
}
