/*
 * Signals for file creation, modification or removal, each naming a file and process path.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public interface IFileSignalInOperations {
    void signalCreate(String fileName, String processPath);

    void signalModify(String fileName, String processPath);

    void signalRemove(String fileName, String processPath);
}
