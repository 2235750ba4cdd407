package com.raldevik.nanoagent.dependency.util;

/**
 * An extension of a BaseDependencyInfo that supports
 * accessing and removing inherited dependencies from a parent thread.
 * 	
 */
public abstract class AsyncDependencyInfo extends BaseDependencyInfo implements IInheritableDependencyInfo
{
	/**
	 * 
	 * @return return an inherited caller from the parent thread, null if no parent exists.
	 */
	public CallerDependencyInfo getInheritedCaller()
	{
		// Returns null both when the underlying store lacks inheritance support and when nothing
		// was inherited, so callers cannot tell these apart.
		if (dependencyInfo instanceof IInheritableDependencyInfo)
			return ((IInheritableDependencyInfo)dependencyInfo).getInheritedCaller();
		
		// not currently supported by the underlying dependencyInfo
		return null;
	}
	
	/**
	 * Removes the inherited caller from the top of the inherited stack.
	 */
	public CallerDependencyInfo removeInheritedCaller()
	{
		// Pops only when the factory instance supports inheritance; otherwise nothing changes and
		// null comes back.
		if (dependencyInfo instanceof IInheritableDependencyInfo)
			return ((IInheritableDependencyInfo)dependencyInfo).removeInheritedCaller();
		
		// not currently supported by the underlying dependencyInfo
		return null;
	}
}
