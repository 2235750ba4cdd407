package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWUtils;
import com.raldevik.nanoagent.bw.bootstrap.IProcessOperations;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;
import com.tibco.bw5.poa.core.runtime.xibridge.Bw5XiProcessingContext;

import org.gxml.sa.GxProcessingContext;

/**
 * A Call Process activity: the called process, named after the project and the target's path, is
 * served for its caller.
 */
@SuppressWarnings("rawtypes")
public class BWCallProcessHandler extends BWBaseHandler {

    public BWCallProcessHandler() {
        super(EndpointGenre.BW_PROCESS, ServiceGenre.REMOTE_OBJECT);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        String target = BWUtils.getTargetProcessName((Bw5XiProcessingContext) gpc,
                (String) info.get(BWConsts.TARGET_PROCESS_NAME));
        describe(info, InvocationInfo.CLIENT_SERVER, IProcessOperations.class, "process", target);
        return input.getContent();
    }
}
