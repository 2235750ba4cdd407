/*
 * Timer callback that receives one timer path string.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public interface ITimerOperations {
    void onTimer(String timerPath);
}
