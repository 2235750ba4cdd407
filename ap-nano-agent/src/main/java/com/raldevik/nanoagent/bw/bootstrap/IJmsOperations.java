/*
 * Takes a queue name, path and message, returning a string result.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public interface IJmsOperations {
    String processOneway(String queueName, String path, Object message);
}
