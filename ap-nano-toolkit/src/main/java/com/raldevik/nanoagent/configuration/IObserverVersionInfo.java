/*
 * Adds description and info text getters to the base observer version data.
 */
package com.raldevik.nanoagent.configuration;

public abstract interface IObserverVersionInfo extends IObserverVersionInfo_Base
{
	public abstract String getDescriptionText();

	public abstract String getInfoText();
}
