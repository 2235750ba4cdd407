package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bw.bootstrap.IFileSignalInOperations;

/**
 * A Wait for File Change that saw its change: reported as the poller's event, signalling the waiting
 * process (signalCreate, signalModify, signalRemove).
 */
public class BWFileSignalInHandler extends BWFilePollerHandler {

    public BWFileSignalInHandler() {
        super("signal", IFileSignalInOperations.class);
    }
}
