/*
 * Extends InvocationHandler with a handler that accepts an options string and writes out results
 * for a map of entry-point names to EntryPoint aggregates.
 */
package com.raldevik.nanoagent.internalRecords.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.concurrent.ConcurrentHashMap;

public interface IRecordsHandler extends InvocationHandler
{
   public void setOptions(String options);
   /**
    * May throw any Throwable, so callers must catch broadly.
    */
   public void outputResults(ConcurrentHashMap<String,EntryPoint> entryPoints) throws Throwable;
}
