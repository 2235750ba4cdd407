package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.fabric.bootstrap.WSAOutboundInfo;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * A composite's SOAP call to an external service, at the address it calls.
 */
public class WSAOutboundHandler extends FabricHandlerBase {

    public WSAOutboundHandler() {
        super("SOA_WSA", ServiceGenre.WEB_SERVICE, WSAOutboundInfo.PARAM.address);
    }
}
