package com.raldevik.nanoagent.esb.osb11g.bootstrap;

/**
 * An OsbService has pre-defined types.
 */
public enum OsbServiceGenre {
	/**
	 * Returned by ServiceDiscoveryInterface.getServiceGenre; these two are the only values.
	 */
	MESSAGE_ROUTER,

	BINDING_COMPONENT;
}
