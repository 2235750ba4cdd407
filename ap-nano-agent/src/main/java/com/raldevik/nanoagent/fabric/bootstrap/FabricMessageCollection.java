package com.raldevik.nanoagent.fabric.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

/**
 * Interface show which components support message collection and collect request for them
 */
public interface FabricMessageCollection
{

    /**
     * Takes the invocation and answers whether a message should be collected for it.
     */
    boolean isCollectMessage (InvocationInfo iInfo);
}
