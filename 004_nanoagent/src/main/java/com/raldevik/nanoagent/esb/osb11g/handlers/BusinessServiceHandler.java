package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;

/**
 * Handles a proxy's call to a business service (CLIENT): the outbound service of the message context, at
 * its transport URI; the caller is the proxy on the thread.
 */
public class BusinessServiceHandler extends OsbHandlerBase {

    public BusinessServiceHandler() {
        super(OsbEndpointGenre.OSB_BUSINESS, OsbServiceGenre.BINDING_COMPONENT, InvocationInfo.CLIENT, false);
    }
}
