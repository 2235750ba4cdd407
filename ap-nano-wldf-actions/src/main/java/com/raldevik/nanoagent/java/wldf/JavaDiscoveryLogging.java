/*
 * Stateless action that passes the runtime class of the instrumented object to the shared
 * discovery handler. When getThis yields no object, clazz stays null and the handler receives
 * null.
 */
package com.raldevik.nanoagent.java.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.java.bootstrap.JavaDiscoveryLoggingInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

public class JavaDiscoveryLogging {
	public static class LogDiscovery extends BTMStatelessAction implements JavaDiscoveryLoggingInfo {
		public void process(LocalHolder holder) {
			Object thisObj = getThis(holder);
			Class clazz = null;
			if (thisObj != null) { 
				clazz = thisObj.getClass();
			} 
			HANDLER.doDiscovery(clazz);
		}

		@Override
		public Logger getLogger() {
			return LOGGER;
		}
	}
}
