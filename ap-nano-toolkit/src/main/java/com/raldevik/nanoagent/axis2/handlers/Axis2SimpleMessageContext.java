package com.raldevik.nanoagent.axis2.handlers;

import com.raldevik.nanoagent.context.SimpleMessageContext;

/**
 * The simple message context of the Axis2 probe.
 */
public class Axis2SimpleMessageContext extends SimpleMessageContext {
}
