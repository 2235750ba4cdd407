/*
 * Adds nothing, reusing JmsBaseSyncHandler's context and request building for synchronous
 * receives.
 */
package com.raldevik.nanoagent.jms.handlers;

public final class JmsSyncReceiveHandler extends JmsBaseSyncHandler {

}
