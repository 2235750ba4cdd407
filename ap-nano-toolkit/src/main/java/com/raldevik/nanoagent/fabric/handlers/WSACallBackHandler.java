package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.fabric.bootstrap.WSACallBackInfo;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * A WS-Addressing callback arriving at a composite reference's endpoint; the address is the request
 * URL where the transport gives it.
 */
public class WSACallBackHandler extends FabricHandlerBase {

    public WSACallBackHandler() {
        super("SOA_WSA", ServiceGenre.WEB_SERVICE, WSACallBackInfo.PARAM.messageContext);
    }
}
