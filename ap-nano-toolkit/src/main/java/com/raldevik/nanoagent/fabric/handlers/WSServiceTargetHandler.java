package com.raldevik.nanoagent.fabric.handlers;

import com.raldevik.nanoagent.fabric.bootstrap.WSServiceTargetInfo;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * A SOAP request arriving at a composite's web service; the address is the request URL where the
 * transport gives it.
 */
public class WSServiceTargetHandler extends FabricHandlerBase {

    public WSServiceTargetHandler() {
        super("SOA_WS", ServiceGenre.WEB_SERVICE, WSServiceTargetInfo.PARAM.messageContext);
    }
}
