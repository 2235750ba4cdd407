/*
 * Lifecycle contract: init, which may fail with InitializationException, then destroy, shutdown
 * and a state check.
 */
package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.messaging.core.exception.InitializationException;

public interface ILifecycle
{
    public void init() throws InitializationException;

    public void destroy();

    public void shutdown();

    public boolean checkState(LifecycleState state);
}
