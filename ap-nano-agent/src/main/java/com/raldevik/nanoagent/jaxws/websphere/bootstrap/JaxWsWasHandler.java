/*
 * Empty interface with no members, so it requires nothing of implementers.
 */
package com.raldevik.nanoagent.jaxws.websphere.bootstrap;

public interface JaxWsWasHandler
{
}
