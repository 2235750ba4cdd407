package com.raldevik.nanoagent.utils;

/**
 * Implementation of {@link IContainerVersionInfo} that reports an unknown version.
 */
public final class UnknownContainerVersionInfo implements IContainerVersionInfo {
	/**
	 * Always returns the literal "Unknown", never null.
	 */
	@Override
	public String getVersion() {
		return "Unknown";
	}
}
