/*
 * Extends the generic invocation handler with ESS-specific calls. EssCommonInfo casts both
 * handlers it acquires to this type, so each acquired class must implement it or that cast fails
 * when the interface is initialised.
 */
package com.raldevik.nanoagent.ess.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

public interface IEssInvocationHandler extends InvocationHandler {
     InvocationInfo initOuter() throws Exception;
     boolean collectingMessagesFor(InvocationInfo info, String direction);
     void populateLogicalEndpointConfig(InvocationInfo iInfo);
     void cleanupInternalState(InvocationInfo iInfo);
     void caputureThrowable(Throwable ex);
     InvocationInfo getThreadInfo();
     void removeThreadInfo();

}
