package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;
import com.bea.wli.sb.service.Service;

import java.net.URI;

/**
 * Handles a request a proxy service receives (SERVER): the inbound service of the message context, at
 * this server's base address followed by the transport URI, or at the URI where it is absolute (jms); a
 * local proxy, which no transport reaches, at /ALSB_LocalProxy/&lt;name&gt;.
 */
public class ProxyServiceHandler extends OsbHandlerBase {

    public ProxyServiceHandler() {
        super(OsbEndpointGenre.OSB_PROXY, OsbServiceGenre.MESSAGE_ROUTER, InvocationInfo.SERVER, true);
    }

    protected String getLocation(OsbInvocationInfo info, Service service) {
        if ("local".equals(OsbCommonUtils.getTransportProviderId(service))) {
            String name = service.getRef().getFullName();
            return "/" + LOCAL_CONEXT_PATH + "/" + name.substring(name.lastIndexOf('/') + 1);
        }
        String uri = super.getLocation(info, service);
        return URI.create(uri).isAbsolute() ? uri : getHostPort(info) + uri;
    }
}
