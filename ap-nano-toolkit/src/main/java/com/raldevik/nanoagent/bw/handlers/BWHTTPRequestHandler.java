package com.raldevik.nanoagent.bw.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bw.bootstrap.BWAspectContext;
import com.raldevik.nanoagent.bw.bootstrap.BWConsts;
import com.raldevik.nanoagent.bw.bootstrap.BWHTTPUtils;
import com.raldevik.nanoagent.bw.bootstrap.BWInput;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import org.gxml.sa.GxProcessingContext;

/**
 * A Send HTTP Request: a call of the target URL with the request's method as operation.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BWHTTPRequestHandler extends BWBaseHandler {

    public BWHTTPRequestHandler() {
        super(EndpointGenre.BW_HTTP, ServiceGenre.WEB_APP);
    }

    protected String describe(InvocationInfo info, BWAspectContext process, BWInput input, GxProcessingContext gpc) {
        String url = BWHTTPEventSourceHandler.getUrl(info, BWHTTPUtils.getHTTPRequestURI(input.getInput(), gpc));
        info.put(BWConsts.HTTP_METHOD, BWHTTPUtils.getHTTPMethod(input.getInput(), gpc));
        describe(info, InvocationInfo.CLIENT, null, (String) info.get(BWConsts.HTTP_METHOD), url);
        info.put(REQUEST_URL, url);
        return input.getContent();
    }
}
