/*
 * Returns the parent RMI discovery host/port with its port overwritten to -1; the parent must
 * return a non-null value, or setPort throws.
 */
package com.raldevik.nanoagent.java.handlers.rmi.jboss;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.java.handlers.RmiDiscoveryLoggingHandler;
import com.raldevik.nanoagent.utils.HostPort;

/**
 * JBoss specific discovery-logging handler for RMI.
 */
public class RmiJBossDiscoveryLoggingHandler extends RmiDiscoveryLoggingHandler {

	protected HostPort getHostPort(final InvocationInfo invocationInfo) {
		HostPort hp = null;

		hp = super.getHostPort(invocationInfo);
		hp.setPort(-1);

		return hp;
	}

}
