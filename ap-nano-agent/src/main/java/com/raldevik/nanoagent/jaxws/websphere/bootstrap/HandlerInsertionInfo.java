/*
 * Gives each thread its own lazily created CFlow, which starts disabled and which callers change
 * in place.
 */
package com.raldevik.nanoagent.jaxws.websphere.bootstrap;

public interface HandlerInsertionInfo
{
	public static final ThreadLocal<CFlow> cFlowEnabled = new ThreadLocal<CFlow>()
	{
		protected CFlow initialValue()
		{
			return new CFlow();
		}
	};

	public class CFlow 
	{
		public boolean enabled = false;
	}
}
