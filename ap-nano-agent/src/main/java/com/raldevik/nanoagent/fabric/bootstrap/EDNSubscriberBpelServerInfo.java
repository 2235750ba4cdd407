/*
 * Binds EDN subscription on the BPEL server side to a handler and a logger, using the subscriber
 * argument and SOA names it inherits.
 */
package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

/**
 * Define required content for fabric communication
 */

public interface EDNSubscriberBpelServerInfo extends EDNSubscriberCommonServerInfo {
    InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.fabric.handlers.EDNSubscriberBpelServerHandler");
    /**
     * Logs under SOA_BPEL, not SOA_EDN, so subscriber events appear with BPEL engine output.
     */
    java.util.logging.Logger LOGGER = Trace.getLogger(Trace.FunctionalArea.ACTION, "SOA_BPEL");

}
