package com.raldevik.nanoagent.bpel.handlers;

/**
 * Handles a callback reaching a process: a one-way request (SERVER) at the address of the process's
 * own role on the partner link, discovered with the partner's WSDL. No response follows, so its caller
 * stays on the thread for the process handled next in the same info (BpelCallBackProcessHandler).
 */
public class BpelCallBackHandler extends BpelProcessHandler {
}
