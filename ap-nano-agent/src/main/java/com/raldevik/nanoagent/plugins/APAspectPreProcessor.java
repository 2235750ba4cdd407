/*
 * This subclass's preProcess only delegates to its parent, so it weaves exactly as
 * APAspectFilterPreProcessor does.
 */
package com.raldevik.nanoagent.plugins;

/** 
 * Aspect class preprocessor.
 */
@SuppressWarnings("nls")
public class APAspectPreProcessor extends APAspectFilterPreProcessor
{   
    @Override
    public byte[] preProcess(String name, byte[] bytecode, ClassLoader loader)
    {
        return super.preProcess(name, bytecode, loader);
    }   
}
