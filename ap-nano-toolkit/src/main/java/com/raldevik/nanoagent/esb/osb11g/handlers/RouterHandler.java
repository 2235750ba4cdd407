package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;

/**
 * Handles the topic a JMS proxy service listens on, reported before the proxy (SERVER): the message's
 * arrival on the topic at the proxy's transport URI, which every proxy subscribed to it receives.
 */
public class RouterHandler extends OsbHandlerBase {

    public RouterHandler() {
        super(OsbEndpointGenre.OSB_PROXY, OsbServiceGenre.MESSAGE_ROUTER, InvocationInfo.SERVER, true);
    }

    protected boolean isRouter() {
        return true;
    }
}
