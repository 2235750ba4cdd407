/*
 * Hands one input object to a process and returns an object result.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public interface IHTTPSignalInOperation {
    Object signalProcess(Object input);
}
