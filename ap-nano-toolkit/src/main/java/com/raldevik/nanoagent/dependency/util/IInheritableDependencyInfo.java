package com.raldevik.nanoagent.dependency.util;

/**
 * 
 * An interface for accessing inherited caller dependency information.
 *
 */
public interface IInheritableDependencyInfo extends IDependencyInfo
{
	/**
	 * 
	 * @return return an inherited caller from the parent thread, null if no parent exists.
	 */
	public CallerDependencyInfo getInheritedCaller();
	
	/**
	 * Removes the inherited caller from the top of the inherited stack.
	 */
	public CallerDependencyInfo removeInheritedCaller();
}
