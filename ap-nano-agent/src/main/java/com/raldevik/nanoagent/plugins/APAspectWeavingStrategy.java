package com.raldevik.nanoagent.plugins;

import org.codehaus.aspectwerkz.transform.inlining.InliningWeavingStrategy;

/**
 * Weaving strategy of the AspectWerkz path: AspectWerkz's inlining weaver does the work.
 */
public class APAspectWeavingStrategy extends InliningWeavingStrategy {
}
