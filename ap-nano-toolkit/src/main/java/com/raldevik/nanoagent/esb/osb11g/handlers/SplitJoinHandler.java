package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;
import com.bea.wli.sb.service.Service;

/**
 * Handles a split-join, the business service on the flow transport (CLIENT_SERVER): called by the proxy
 * on the thread, at flow:&lt;full name&gt;. Its flow runs its calls on the engine's threads: the split-join's
 * caller key is left in splitJoinKey for the action that maps the flow's instance to it.
 */
public class SplitJoinHandler extends OsbHandlerBase {

    public SplitJoinHandler() {
        super(OsbEndpointGenre.OSB_SPLITJOIN, OsbServiceGenre.BINDING_COMPONENT, InvocationInfo.CLIENT_SERVER, false);
    }

    protected String getLocation(OsbInvocationInfo info, Service service) {
        return SPLIT_JOIN_PREFIX + service.getRef().getFullName();
    }

    protected void requestHandled(OsbInvocationInfo info) {
        if (Boolean.TRUE.equals(info.get("CALLER_SET"))) {
            splitJoinKey.set(getCDI());
        }
    }
}
