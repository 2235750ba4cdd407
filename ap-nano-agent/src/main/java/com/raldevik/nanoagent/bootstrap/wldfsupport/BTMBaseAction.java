package com.raldevik.nanoagent.bootstrap.wldfsupport;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Common base for around and stateless actions. Exclusion marks live in one static thread local,
 * so they are shared by all action subclasses on a thread.
 */
public abstract class BTMBaseAction
{
    /**
     * Per-thread counts of exclusion marks by probe name; a probe with a positive count is
     * excluded for subsequent invocations on the current thread.
     */
    public static ThreadLocal<HashMap<String, Integer>> excludedProbes = new ThreadLocal<HashMap<String, Integer>>();

    /**
     * Should execution of the action be suppressed or not.
     *
     * @param name the probe name
     * @return true if the action with name of `name` has been marked as suppressed on the current thread.
     */
    public boolean shortCircuit(String name)
    {
        HashMap<String, Integer> probes = excludedProbes.get();
        // A missing name or a zero count means the probe is not excluded. The message is logged
        // only when dumpWLDFSupportInfo is set.
        if (probes != null && probes.get(name) != null && probes.get(name) > 0)
        {
            if (BTMInstrumentationSupport.dumpWLDFSupportInfo)
                BTMInstrumentationSupport.LOGGER.logp(Level.INFO, "BTMBaseAction", "shortCircuit", "Ignoring invocation of probe" + name + " since a previous invocation on this probe marked a runtime exclusion");
            return true;
        }
        return false;
    }

    protected InvocationHandler getInvocationHandler()
    {
        // Returns null unless a subclass overrides it.
        return null;
    }
}
