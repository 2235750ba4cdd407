/*
 * Adds a description text getter to the base probe version data.
 */
package com.raldevik.nanoagent.configuration;

public abstract interface IProbeVersionInfo extends IProbeVersionInfo_Base
{
	public abstract String getDescriptionText();
}
