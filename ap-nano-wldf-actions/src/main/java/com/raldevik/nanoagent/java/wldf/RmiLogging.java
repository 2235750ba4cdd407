/*
 * Around actions that report RMI invocations through BaseJava. LogInvocation records server-side
 * calls on RemoteObject instances, keyed by the Remote interface that
 * JavaUtils.getMatchRemoteInterface picks rather than by the concrete class. LogCall reuses the
 * same info building but labels it CLIENT, and proceeds only when the handler reports an existing
 * caller.
 */
package com.raldevik.nanoagent.java.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.java.bootstrap.JavaUtils;
import com.raldevik.nanoagent.java.bootstrap.RmiLoggingInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.rmi.server.RemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmiLogging {  
	public static class LogInvocation extends BaseJava implements RmiLoggingInfo {   
		@Override
		public InvocationHandler getHandler() {
			return HANDLER;
		}
		@Override
		public Logger getLogger() { return LOGGER;}   
		/**
		 * Read while the info is built, so a subclass override changes the recorded mode, as
		 * LogCall does.
		 */
		protected String getDetectionMode() { return "SERVER"; } 
		
		@Override
		protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {			
			Object target = getThis( holder, state );
			if (null == target) {
				if (LOGGER.isLoggable(Level.FINER))
					LOGGER.log(Level.FINER,"Null class captured by aspect in Rmi Logging of request");
				return null;
			}
			if (filter(target)) {
				if (getLogger().isLoggable(Level.FINEST))
					getLogger().log(Level.FINEST, 
							"ignore pointcut with target instanceof "+target.getClass().toString());
				return null;
			}

			String targetClassName = target.getClass().getName();
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.log(Level.FINEST, 
						"Target RMI Class="+targetClassName+"; Detection Mode="+getDetectionMode());
			
			Class clazz = JavaUtils.getMatchRemoteInterface(target.getClass(), java.rmi.Remote.class);

			if (null == clazz) {
				if (LOGGER.isLoggable(Level.FINER))
					LOGGER.log(Level.FINER, 
							"Could not obtain the EJB local or remote interface for "+target.getClass().getName());
				return null;
			}
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.log(Level.FINEST,"Target Remote Interface= "+(clazz.getName()));

			String methodName = holder.jp.getMethodName();
			if (methodName == null) {
				if (LOGGER.isLoggable(Level.FINER))
					LOGGER.log(Level.FINER, 
							"Null method capture by aspect in Logging of RMI request : " + 
									target.getClass().getName());
				return null;
			}
			Object[] paramValues = ActionUtils.getParams(holder);
			Class[] paramTypes = ActionUtils.getParameterTypes(holder);
			
			// The interface is recorded as the class, and the live target object is stored under
			// the key target for handlers that need it.
			InvocationInfo invocationInfo = new InvocationInfo(methodName, paramValues, paramTypes, clazz, getDetectionMode() );
			invocationInfo.put("target", target);
			return invocationInfo;
		}

		// Skips targets that are not RemoteObject instances.
		public boolean filter(Object target) {
			if ( !(target instanceof RemoteObject)) 
				return true;
			else  
				return false;
		}
	}
	
	public static class LogCall extends LogInvocation {
		@Override
		protected String getDetectionMode() {
			return "CLIENT";
		};
		@Override
		public void preProcess(LocalHolder holder, BTMActionState state) {
			// Client calls are reported only when the handler says a caller exists; otherwise
			// preProcess returns before any info is built, leaving state.context unset so
			// postProcess skips too.
			InvocationHandler handler = getInvocationHandler( );
			if (!handler.callerExists()) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, "handleRequest: -- RMI client mode but no from CDI - skipping invocation.");
				}
				return;
			}
			super.preProcess(holder, state);
		}
	}
}
