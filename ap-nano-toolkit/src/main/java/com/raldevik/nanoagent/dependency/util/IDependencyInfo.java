package com.raldevik.nanoagent.dependency.util;

/**
 * This interface should be implemented by classes which
 * should set the caller dependency information (CallerDependencyInfo)
 * for AP Agent to handle.
 *
 */
public interface IDependencyInfo
{
	/**
	 * Callers form a stack: setCaller places one on top, removeCaller takes it off, getCaller
	 * reads it without removing.
	 */
	public static final String CALLER_SET = "CALLER_SET";

	/**
	 * Get the caller from the top of the caller stack.
	 */
	public CallerDependencyInfo getCaller();

	/**
	 * Set the caller on the top of the caller stack.
	 */
	public void setCaller(CallerDependencyInfo caller);

	/**
	 * Removes the caller from the top of the caller stack.
	 */
	public CallerDependencyInfo removeCaller();
}
