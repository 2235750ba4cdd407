package com.raldevik.nanoagent.esb.osb11g.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbCommonUtils;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbEndpointGenre;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbInvocationInfo;
import com.raldevik.nanoagent.esb.osb11g.bootstrap.OsbServiceGenre;
import com.raldevik.nanoagent.measurements.OutboundMeasurement;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.utils.HostPort;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.service.ServiceCache;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles a proxy's call to a business service (CLIENT): the outbound service of the message context, at
 * its transport URI; the caller is the proxy on the thread. The transports that look up the service's
 * server (sb, ejb, jejb) name its JVM in the info the request leaves in jndiProviderInfo: their calls are
 * reported when the response comes, at that JVM. The call's own CDI is left in the message context
 * (businessCDI), the caller of a reply that comes on another thread (jms).
 */
public class BusinessServiceHandler extends OsbHandlerBase {

    private static final List<String> LOOKUP_TRANSPORTS = Arrays.asList("sb", "ejb", "jejb");

    /** Calls whose transport looks up the service's server, by message context, until their response. */
    private final Map<Object, InvocationInfo> lookups = new ConcurrentHashMap<Object, InvocationInfo>();

    public BusinessServiceHandler() {
        super(OsbEndpointGenre.OSB_BUSINESS, OsbServiceGenre.BINDING_COMPONENT, InvocationInfo.CLIENT, false);
    }

    public void handleRequest(InvocationInfo info) {
        Service service = ServiceCache.getInstance().get(getMessageContext(info).getOutbound().getServiceRef());
        if (LOOKUP_TRANSPORTS.contains(OsbCommonUtils.getTransportProviderId(service))) {
            try {
                info.put(PROP_MESSAGE, getRequestBody(info));
            } catch (Exception e) {
                logThrowable(e);
                return;
            }
            jndiProviderInfo.set(info);
            lookups.put(getKey(info), info);
            return;
        }
        super.handleRequest(info);
    }

    public void handleResponse(InvocationInfo response, Object result) {
        InvocationInfo request = lookups.remove(getKey(response));
        if (request != null) {
            super.handleRequest(request);
        }
        super.handleResponse(response, result);
    }

    /** The request as it was sent: a call reported at its response took it at its dispatch. */
    protected String getRequestBody(InvocationInfo request) throws Exception {
        Object sent = request.get(PROP_MESSAGE);
        return sent != null ? (String) sent : super.getRequestBody(request);
    }

    /** At the JVM the transport's stub reaches, where it named one. */
    protected String getLocation(OsbInvocationInfo info, Service service) {
        String address = (String) info.get(PROP_JVMID_ADDR);
        if (address == null) {
            return super.getLocation(info, service);
        }
        String name = service.getRef().getFullName();
        return new HostPort(address, (Integer) info.get(PROP_JVMID_PORT), "http") + "/" + BIZ_CONEXT_PATH + "/"
                + name.substring(name.lastIndexOf('/') + 1);
    }

    protected OutboundMeasurement createOutboundMeasurement(CallerDependencyInfo fromCDI, CallerDependencyInfo toCDI,
            IRequestMessage requestMessage, InvocationInfo info) {
        try {
            ((OsbInvocationInfo) info).setCallerInfo(toCDI);
        } catch (Exception e) {
            logThrowable(e);
        }
        return super.createOutboundMeasurement(fromCDI, toCDI, requestMessage, info);
    }
}
