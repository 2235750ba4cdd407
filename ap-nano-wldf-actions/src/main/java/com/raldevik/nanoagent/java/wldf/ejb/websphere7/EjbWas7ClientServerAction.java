/*
 * Server-side WebSphere 7 action that reports detection mode CLIENT_SERVER.
 */
package com.raldevik.nanoagent.java.wldf.ejb.websphere7;

public class EjbWas7ClientServerAction extends EjbWas7ServerAction {

	@Override
	protected String getDetectionMode() {
		return "CLIENT_SERVER";
	}

}
