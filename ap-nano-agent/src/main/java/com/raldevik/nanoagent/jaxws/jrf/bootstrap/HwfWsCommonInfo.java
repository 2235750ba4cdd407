/*
 * Reuses JrfCommonInfo's constants but hides its HANDLER and LOGGER. The unqualified HANDLER on
 * the logger line resolves to this interface's own field.
 */
package com.raldevik.nanoagent.jaxws.jrf.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

public interface HwfWsCommonInfo extends JrfCommonInfo
{
	public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jaxws.jrf.handlers.HwfWsHandler");
    public static final Logger LOGGER = HANDLER.getActionLogger();
}
