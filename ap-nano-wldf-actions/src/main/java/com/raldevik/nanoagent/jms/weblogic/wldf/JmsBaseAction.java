package com.raldevik.nanoagent.jms.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Around-advice shared by the JMS actions. preProcess reports the request and keeps its
 * InvocationInfo in state.context, and postProcess reports the response or fault for that same
 * info.
 */
public abstract class JmsBaseAction extends BTMAroundAction implements
		JmsCommonInfo {

	public abstract Logger getLogger();
	public abstract InvocationHandler getHandler();

	public void preProcess(LocalHolder holder, BTMActionState state)
	{
		if( ! needToProcess( holder, state ))
				return;
		InvocationInfo info = null;
		try
		{
			info = populateInvocationInfo(holder, state);
		}
		catch(Throwable th)
		{
			getLogger().log( Level.WARNING, "Unable To Get The Invocation Info", th );
		}
		// A null info leaves state.context unset here, and postProcess reports only when
		// state.context holds an info.
		if( info != null )
		{	
                    getHandler().handleRequest(info);
                    state.context = info; // Store InvocationInfo in You Action State
                    // if necessary for later use.
		}
	}

	public void postProcess(LocalHolder holder, BTMActionState  state, 
	        Throwable t)
	{
                // The cast requires state.context to hold an InvocationInfo or null.
                InvocationInfo info = (InvocationInfo) state.context;
		if ( info != null )
		{
                    // A thrown exception is reported as a fault, and the return value is not read.
                    if ( t != null )
                    {
                        // notify instrumentation engine that Call had an exception
                        getHandler().handleFault(info, t);
                    }
                    else
                    {
                        // notify instrumentation engine that Call completed successfully
                        Object ret = getTargetMethodReturn(holder, state, info);
                        getHandler().handleResponse(info, ret);
                    }
		}
	}

	/**
	 * Populate all necessary invocation info
	 */
	protected InvocationInfo populateInvocationInfo( LocalHolder holder, BTMActionState state ) 
	{
		InvocationInfo invocationInfo = null;

		String detectionMode = getDetectionMode();

		Object target = getThis( holder, state);
		if (null == target)
		{
			getLogger().log(Level.WARNING, "Null class captured by action in JMS request" );
			return null;
		}

		Class clazz = getBusinessInterface();
		if( null == clazz )
		{
			getLogger().log(Level.WARNING, "Could not obtain the interface for JMS Service" );
			return null;
		}    
		//Find the target method from interface
		Method apTargetMethod = getApTargetMethod(holder, state, target);

		if( null == apTargetMethod )
		{
			getLogger().log(Level.WARNING, "Could not obtain the operation infomation of the JMS service " );
			return null;
		}

		Class[] paramTypes = apTargetMethod.getParameterTypes();

		if( null == paramTypes )
		{
			getLogger().log(Level.WARNING, "Could not obtain the operation parameter infomation of the JMS service " );
			return null;
		}

		//Params
		Object[] params = getParams(holder, state, target);
		// Subclasses return null params to ask for a call to be skipped, for example probe
		// messages.
		if (params == null)
		{
		    getLogger().log(Level.FINER, "Could not obtain the JMS message. It may be a Ping call to the JMS by the Weblogic" );
		    return null;
		}
		// The operation name comes from the interface method (send, receive or onMessage), not
		// from the intercepted method.
		invocationInfo = new InvocationInfo(apTargetMethod.getName(), params, paramTypes, clazz, detectionMode);

		//Setting the destination and the owning connection information
		try
		{
		    // Both an exception and a null return from fetchExtraInfo leave the call unreported.
		    invocationInfo = fetchExtraInfo(invocationInfo, holder, state);
		}
		catch(Exception e)
		{
		    getLogger().log(Level.WARNING, "Could not obtain the JMS Destination or Connection: ", e );
		    return null;
		}
		
		if( getLogger().isLoggable( Level.FINEST ))
		{
			getLogger().log(Level.FINEST, "Target Class=" + invocationInfo.serviceName +" mode = "+ detectionMode );
			getLogger().log(Level.FINEST, "Remote Interface Class= " + invocationInfo.serviceNamespace);
			getLogger().log(Level.FINEST, "operation name="+ invocationInfo.getOperationName() );
		}
		return invocationInfo;
		
	}
	/*
	 * Fills in the destination and connection information.
	 */
	protected abstract InvocationInfo fetchExtraInfo( InvocationInfo info, LocalHolder holder,
                                                          BTMActionState state) throws Exception;

	/**
	 * Returns the detection mode
	 */
	protected abstract String getDetectionMode();

	/**
	 * Returns the business interface of the monitored service.
	 */
	protected abstract Class getBusinessInterface();

	/**
	 * Find the target method from interface
	 */
	protected abstract Method getApTargetMethod( LocalHolder holder, BTMActionState  state,
	        Object target);

	/** 
	 * Get the parameters from BTM 
	 */
	protected abstract Object[] getParams( LocalHolder holder, BTMActionState  state, 
	        Object target);

	/**
	 * Let each subclass implements themselves so that if we ever need to 
	 * obtain return value of the method from BTM runtime object we can do it 
	 * there not at the Action level.
	 */
	protected Object getTargetMethodReturn( LocalHolder holder, BTMActionState  state,
	        InvocationInfo info  )
	{
		// By default the response is whatever holder.ret holds.
		return holder.ret;
	}

	/**
	 * Determine further if the interception needs to be processed or just short circuit
	 */
	protected boolean needToProcess( LocalHolder holder, BTMActionState  state)
	{
		return true; 
	}
}
