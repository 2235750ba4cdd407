package com.raldevik.nanoagent.dependency.util;

/**
 * The IDependencyInfoListener interface allows
 * a class to listen for when callers are
 * set or removed in a BaseDependencyInfo.
 *
 *
 */
public interface IDependencyInfoListener
{
	/**
	 * This method is called when, on the base dependency info,
	 * a dependency is set.
	 */
	public void onSetCaller(CallerDependencyInfo caller);

	/**
	 * This method is called when, on the base dependency info,
	 * a dependency is removed.
	 */
	public void onRemoveCaller(CallerDependencyInfo caller);
}
