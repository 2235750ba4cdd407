package com.raldevik.nanoagent.bpel.handlers;

/**
 * Handles a process's calls through an adapter (a partner port without a SOAP address), which the
 * action reports in CLIENT_SERVER mode at the "btmadapter:" path it builds; their responses go to the
 * process handler. The work is the process handler's, on the adapter's path and WSDL.
 */
public class BpelAdapterHandler extends BpelProcessHandler {
}
