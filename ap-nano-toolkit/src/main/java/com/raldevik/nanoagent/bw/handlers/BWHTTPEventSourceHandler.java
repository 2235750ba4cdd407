package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWHTTPUtils;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.nanoagent.bw.bootstrap.BWUtils;
import com.raldevik.nanoagent.bw.bootstrap.IProcessOperations;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import org.gxml.sa.GxProcessingContext;

/**
 * An HTTP Receiver that got a request: its process is served at the receiver's address and the
 * request's URI.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWHTTPEventSourceHandler extends BWBaseHandler {

    public BWHTTPEventSourceHandler() {
        super(EndpointGenre.BW_HTTP, ServiceGenre.WEB_APP);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        String service = processService(process);
        describe(info, InvocationInfo.SERVER, IProcessOperations.class, "process", service);
        String requestUri = BWHTTPUtils.getHTTPRequestURI(input.getInput(), gpc);
        String url = getUrl(info, requestUri);
        info.put(REQUEST_URL, url);
        info.put(BWConsts.HTTP_METHOD, BWHTTPUtils.getHTTPMethod(input.getInput(), gpc));
        BWUtils.getContext(process.getProcessInstanceID()).setEventSourceInfo(new BWHTTPUtils.EventSourceInfo(
                (String) info.get(BWConsts.HTTP_HOST), (String) info.get(BWConsts.HTTP_PORT), service,
                info.serviceNamespace, requestUri, url, false, url.substring(0, url.indexOf(':'))));
        return input.getContent();
    }

    /**
     * The address of the activity's HTTP connection with the request URI, e.g. http://localhost:9090/orders.
     */
    static String getUrl(InvocationInfo info, String requestUri) {
        return (Boolean.TRUE.equals(info.get(BWConsts.HTTP_USE_SSL)) ? "https" : "http") + "://"
                + info.get(BWConsts.HTTP_HOST) + ":" + info.get(BWConsts.HTTP_PORT) + requestUri;
    }
}
