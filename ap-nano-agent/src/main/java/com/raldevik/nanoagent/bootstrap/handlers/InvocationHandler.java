package com.raldevik.nanoagent.bootstrap.handlers;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles interception logic.
 */
public interface InvocationHandler 
{
	/**
	 * All three hooks receive an InvocationInfo, whose key-value data lets phases pass state
	 * along.
	 */
	public void handleRequest(InvocationInfo info);
	
	public void handleResponse(InvocationInfo info, Object response);
	
	public void handleFault(InvocationInfo info, Throwable fault);
	
	public void destroy();
	
	/**
	 * Returns the base logger.
	 * @return Logger
	 */
	public Logger getLogger();
	
	/**
	 * Returns the logger for the given waveset base name.
	 * 
	 * @return Logger
	 */
	@Deprecated
	public Logger getLogger(String wavesetBaseName);
	
	/**
	 * Returns the action logger that is used in action logging.
	 */
	public Logger getActionLogger();
	
	/**
	 * These are strict text lookups by key; the overloads differ only in how arguments are
	 * supplied.
	 */
	public String getTextStrict(String key, Object[] arguments);

	public String getTextStrict(String key);

	public String getTextStrict(String key, Object argument);

	/**
	 * Obtains the detailed error message for the exception and its causes.
	 * 
	 * @param t - the exception or error
	 * @return the detailed message
	 */
	public String getDetailedErrorMessage(Throwable t);
	
	/**
	 * getErrorStackTrace obtains the detailed error stack trace for the exception and its causes.
	 * 
	 * @param t - the exception or error
	 * @return the detailed error stack trace
	 */
	public String getErrorStackTrace(Throwable t);
	
	/**
	 * @deprecated in favor of the variant with a wavesetName parameter
	 */
	@Deprecated
	public void logThrowable(Logger logger, Level level, Throwable t);

	/**
	 * Logs a fault exception.
	 * 
	 * @param logger Logger to log the exception message.
	 * @param level Level to log the exception message.
	 * @param wavesetName set name that used to get the set configuration.
	 * @param t Throwable to log.
	 */
	public void logThrowable(Logger logger, Level level, String wavesetName, Throwable t);
	
	/**
	 * Tells whether a caller has already taken care of the call.
	 */
	public boolean callerExists();
	
	public boolean isServiceOn();
	/**
	 * Removes flag indicating that a caller is already taking care of the call.
	 */
	public void removeTheCaller();
	
	public String getCDI();
	public void setCDI(String caller);
	/**
	 * The limits take the invocation, so they can vary per service or operation.
	 */
	public int getSizeLimit(InvocationInfo info);
	public boolean isCollectingMsgs(InvocationInfo info, String wavesetName);
	
	/**
	 * Returns the String that is used as the service name when the observer fails to provide one.
	 */
	public String getUnknownServiceName();
	
	/**
	 * Time source in milliseconds, so all handler timing goes through one call.
	 */
	public long currentTimeMillis();
	/**
	 * Returns the ECID, RID, user and session identifiers wrapped in a DMSMetrics.
	 */
	public DMSMetrics getDMSMetricData();
}
