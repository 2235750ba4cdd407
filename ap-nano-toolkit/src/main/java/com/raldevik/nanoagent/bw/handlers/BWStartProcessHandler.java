package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWUtils;
import com.raldevik.nanoagent.bw.bootstrap.IProcessOperations;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import org.gxml.sa.GxProcessingContext;

/**
 * The Start of a process that has no starter: the process is served. The Start of a group or of a
 * called sub-process is not reported; the call reports the sub-process.
 */
@SuppressWarnings("rawtypes")
public class BWStartProcessHandler extends BWBaseHandler {

    public BWStartProcessHandler() {
        super(EndpointGenre.BW_PROCESS, ServiceGenre.REMOTE_OBJECT);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        if (BWUtils.startIsGroupActivity(process) || process.getInvocationPath().indexOf('>') >= 0) {
            return null;
        }
        describe(info, InvocationInfo.SERVER, IProcessOperations.class, "process", processService(process));
        return input.getContent();
    }
}
