package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.IHTTPSignalInOperation;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import org.gxml.sa.GxProcessingContext;

/**
 * A Wait for HTTP Request that got its request: the waiting process is signalled.
 */
@SuppressWarnings("rawtypes")
public class BWHTTPSignalInHandler extends BWBaseHandler {

    public BWHTTPSignalInHandler() {
        super(EndpointGenre.BW_HTTP, ServiceGenre.WEB_APP);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        describe(info, InvocationInfo.CLIENT_SERVER, IHTTPSignalInOperation.class, "signalProcess",
                processService(process));
        return input.getContent();
    }
}
