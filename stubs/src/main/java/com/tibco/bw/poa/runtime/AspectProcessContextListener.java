// Stand-in for the process engine's process listener: told when a process instance finishes.
package com.tibco.bw.poa.runtime;

public interface AspectProcessContextListener {
    void finished(AspectProcessContext<?, ?, ?, ?, ?, ?, ?> processContext);
}
