package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWJMSUtils;

import org.gxml.sa.GxProcessingContext;

/**
 * A JMS sender: a one-way call of the queue named in its input, with the message's body.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWJMSModelHandler extends BWJMSProcessHandler {

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        describeJms(info, InvocationInfo.CLIENT, BWJMSUtils.getJMSDestinationName(input.getInput(), gpc, true));
        return BWJMSUtils.getJMSMessageContent(input.getInput(), gpc);
    }
}
