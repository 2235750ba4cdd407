/*
 * Around action that reports plain Java invocations through BaseJava. Each call is recorded as
 * CLIENT_SERVER with the method name, argument values and argument types read from the
 * LocalHolder.
 */
package com.raldevik.nanoagent.java.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.JavaLoggingInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaLogging {	
	public static class LogInvocation extends BaseJava implements JavaLoggingInfo {
		@Override
		public Logger getLogger() {
			return LOGGER;
		}

		@Override
		public InvocationHandler getHandler() {
			return HANDLER;
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
			Object target = getThis(holder, state); 
			// Without a target instance, the joinpoint's class is used instead; the invocation is
			// skipped only when both are null.
			Class targetClass = (target != null)? target.getClass() : getJoinpointClass(holder);
			if (targetClass == null) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, "Null class captured by aspect in Java Logging of request");
				}
				// Null tells BaseJava.preProcess to skip handleRequest.
				return null;
			}
			String methodName = holder.jp.getMethodName();
			Object[] paramValues = ActionUtils.getParams(holder);
			Class[] paramTypes = ActionUtils.getParameterTypes(holder);
			// The concrete runtime class of the target is recorded, not an interface as in
			// RmiLogging.
			return new InvocationInfo(methodName, paramValues, paramTypes, targetClass, "CLIENT_SERVER");
		}
	}
}
