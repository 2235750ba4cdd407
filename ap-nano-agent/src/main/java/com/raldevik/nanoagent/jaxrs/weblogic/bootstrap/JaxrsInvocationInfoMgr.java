/*
 * Gives static access to the current thread's JaxrsInvocationInfo and creates it lazily, so
 * repeated calls on one thread share one record until it is removed.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.bootstrap;

public class JaxrsInvocationInfoMgr 
{
	public static JaxrsInvocationInfo getOrCreateInvocationInfo()
	{
		JaxrsInvocationInfo invocation = JaxrsCommonInfo.invocationInfoLocal.get(); 
		if (invocation == null)
		{
			// A new record gets role "SERVER", and every other constructor argument is null.
			invocation = new JaxrsInvocationInfo(null, null, null, null, "SERVER");
			JaxrsCommonInfo.invocationInfoLocal.set(invocation);
		}
		return invocation;
	}
	
	public static boolean invocationInfoExists()
	{
		return JaxrsCommonInfo.invocationInfoLocal.get() != null;
	}
	
	public static void removeInvocationInfo()
	{
		JaxrsInvocationInfo invocation = JaxrsCommonInfo.invocationInfoLocal.get();
		if (invocation != null)
			JaxrsCommonInfo.invocationInfoLocal.remove();
	}
}
