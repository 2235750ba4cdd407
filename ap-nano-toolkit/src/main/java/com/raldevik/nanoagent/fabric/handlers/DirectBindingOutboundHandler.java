package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.fabric.bootstrap.DirectBindingOutboundInfo;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * A composite's direct-binding call to another composite, at the direct address, from the provider
 * URL of its connection.
 */
public class DirectBindingOutboundHandler extends FabricHandlerBase {

    public DirectBindingOutboundHandler() {
        super("SOA_DIRECT", ServiceGenre.WEB_SERVICE, DirectBindingOutboundInfo.PARAM.address);
    }

    @Override
    protected String getClientAddress(InvocationInfo info) {
        return (String) info.get(DirectBindingOutboundInfo.PARAM.clientAddress);
    }
}
