/*
 * Captures the HTTP request URL and remote host from an incoming web-service MessageContext into a
 * fresh map handed to tl.set. This happens only when a process handler exists and its service is
 * on. Failures are logged as SEVERE and swallowed.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.webservices.provider.MessageContext;

public class BeforeProcessBpelMessageAction extends BpelNoneHandlerAction {
    public void process(LocalHolder holder) {
        if (PROCESS_HANDLER == null) {
            LOGGER.log(Level.SEVERE, "No handler configured for the action class " + this.getClass().getName());
            return;
        }
        try {
            if (PROCESS_HANDLER.isServiceOn()) {
                processLocalHolder(holder);

            }
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Unable To Fetch The Remote Host and Request URL", e);
        }
    }

    @Override
    protected void processLocalHolder(LocalHolder holder) {
        MessageContext mc = (MessageContext)getParam(holder, 0);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("btm-requestPath", mc.getProperty("transport.http.requestURL"));
        // btm-httpRemoteHost is the same key that BeforeInvokeMethodAction reads from the
        // normalized message as the client address.
        data.put("btm-httpRemoteHost", mc.getProperty("transport.http.remoteHost"));
        tl.set(data);
    }
}
