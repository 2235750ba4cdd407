/*
 * Weaves a class through an AspectWerkz weaving strategy once the base class's loader and name
 * filtering has accepted it. initialize must run first to create the strategy. preProcess hands
 * off to preProcessGeneric, which calls weaveClass back only for classes that pass the filter.
 */
package com.raldevik.nanoagent.plugins;

import java.util.logging.Level;

import org.codehaus.aspectwerkz.hook.ClassPreProcessor;
import org.codehaus.aspectwerkz.transform.AspectWerkzPreProcessor;
import org.codehaus.aspectwerkz.transform.Context;
import org.codehaus.aspectwerkz.transform.WeavingStrategy;
import org.codehaus.aspectwerkz.util.Util;

/**
 * Filtering preprocessor that weaves classes with APAspectWeavingStrategy.
 */
public class APAspectFilterPreProcessor extends AbstractFilterPreProcessor implements ClassPreProcessor {

    /**
     * This field is null until initialize runs. A weaveClass call before that throws, and the base
     * class catches the exception and returns the input bytes.
     */
    protected WeavingStrategy weavingStrategy;

    public void initialize() {
        weavingStrategy = new APAspectWeavingStrategy();

    }

    @Override
    public byte[] preProcess(String name, byte[] bytecode, ClassLoader loader)
    {
        return preProcessGeneric(name, bytecode, loader);
    }

    @Override
    protected byte[] weaveClass(String className, byte[] bytecode, ClassLoader loader) {

        if (AspectWerkzPreProcessor.VERBOSE) {
            String msg = "NanoAgent: Preprocessing " + className + " using "
                    + Util.classLoaderToString(loader) + " [" + Thread.currentThread().getName() + ']';
            if (logger != null) {
                logger.log(Level.FINEST, msg);
            } else {
                System.out.println(msg);
            }
        }

        // The same context is passed to transform and read back afterwards, so getCurrentBytecode
        // returns the transformed bytes.
        Context context = weavingStrategy.newContext(className, bytecode, loader);
        AspectWerkzPreProcessor.dumpBefore(className, context);

        weavingStrategy.transform(className, context);

        AspectWerkzPreProcessor.dumpAfter(className, context);

        return context.getCurrentBytecode();
    }
}
