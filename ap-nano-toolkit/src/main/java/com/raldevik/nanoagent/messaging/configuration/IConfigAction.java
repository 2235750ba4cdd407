package com.raldevik.nanoagent.messaging.configuration;

/**
 *    Marker interface for configuration actions.
 */
public interface IConfigAction
{
}
