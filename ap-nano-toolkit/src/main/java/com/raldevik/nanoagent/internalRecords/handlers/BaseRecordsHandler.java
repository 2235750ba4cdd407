package com.raldevik.nanoagent.internalRecords.handlers;

import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.internalRecords.bootstrap.EntryPoint;
import com.raldevik.nanoagent.internalRecords.bootstrap.IRecordsHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Both hooks are no-ops here, so a subclass overrides only the ones it uses.
 */
public class BaseRecordsHandler extends BaseInvocationHandler implements
		IRecordsHandler
{

    /**
     * Sets the options for the handler; does nothing by default.
     * @param options the handler options
     */
    public void setOptions(final String options)
    {

    }

    /**
     * Outputs the entry point records; does nothing by default.
     */
    public void outputResults(final ConcurrentHashMap<String, EntryPoint> entryPoints) throws Throwable
    {

    }

}
