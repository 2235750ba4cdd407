// Stand-in for the container library's description of an org.jboss server: only the JMS port it is given.
package com.raldevik.container.impl.jboss;

import com.raldevik.container.impl.BlankContainerInformation;

public class JBossContainerInformation extends BlankContainerInformation {
	private static int jmsPort = -1;

	/** @return the JMS port, or -1 if not known */
	public static int getJmsPort() { return jmsPort; }
	public static void setJmsPort(int port) { jmsPort = port; }
}
