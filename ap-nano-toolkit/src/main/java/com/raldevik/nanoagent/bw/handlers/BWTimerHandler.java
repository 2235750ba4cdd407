package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.ITimerOperations;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import org.gxml.sa.GxProcessingContext;

/**
 * A Timer starter that fired: its process is served, with the timer's path and firing time.
 */
@SuppressWarnings("rawtypes")
public class BWTimerHandler extends BWBaseHandler {

    public BWTimerHandler() {
        super(EndpointGenre.BW_TIMER, ServiceGenre.REMOTE_OBJECT);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        describe(info, InvocationInfo.SERVER, ITimerOperations.class, "onTimer", processService(process));
        return "<timerPath>" + process.getActivityUri() + "</timerPath><now>" + info.get(BWConsts.TIMER_TIME) + "</now>";
    }
}
