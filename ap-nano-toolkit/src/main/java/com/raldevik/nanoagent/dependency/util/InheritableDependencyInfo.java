/*
 * Adds access to a caller stack inherited from the creating thread, alongside the per-thread stack
 * of ThreadLocalDependencyInfo. Both methods return null when the current thread holds no
 * inherited stack or it is empty.
 */
package com.raldevik.nanoagent.dependency.util;

public class InheritableDependencyInfo extends ThreadLocalDependencyInfo implements IInheritableDependencyInfo
{
	// marker field, not used in code
	private static boolean _apDoNotTranslate;
	/**
	 * For an inheriting child, childValue runs in the parent thread, reads the parent's depStack
	 * and gives the child a new stack with a copy of the parent's top caller.
	 */
	static ThreadLocal inheritableDepStack = new InheritableDependencyThreadLocal(depStack);
	
	public CallerDependencyInfo getInheritedCaller()
	{
		DependencyStack inheritableStack = ((DependencyStack)inheritableDepStack.get());
		if (inheritableStack != null)
		{
			// grab the top of the inherited stack
			if (inheritableStack.size() > 0)
			{
				CallerDependencyInfo caller = inheritableStack.getCaller();
				if (debugMode)
					debug("GET (INHERITED) ", inheritableStack, caller);
				
				return caller;
			}
		}
		
		// a parent caller information was not inherited
		return null;
	}

	public CallerDependencyInfo removeInheritedCaller()
	{
		DependencyStack inheritableStack = ((DependencyStack)inheritableDepStack.get());
		if (inheritableStack != null)
		{
			if ( inheritableStack.size() > 0 )
			{	
				CallerDependencyInfo inheritedCaller = inheritableStack.removeCaller();
				
				if (debugMode && (inheritedCaller != null))
					debug("REMOVE (INHERITED) ", inheritableStack, inheritedCaller);
				
				return inheritedCaller;
			}
		}
		return null;
	}

}
