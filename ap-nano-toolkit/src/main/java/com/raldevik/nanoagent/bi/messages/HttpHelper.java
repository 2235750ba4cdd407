package com.raldevik.nanoagent.bi.messages;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A Helper class for parsing HTTP information out of a URL
 * <p/>
 * This is needed for the HTTP BIP hooks
 */
public class HttpHelper {

    /**
     * Note: BIP will always assume: SERVICENAME/[Operation path]
     *
     * @param url the request URL
     * @return object containing the servicename, operation name and address
     * @throws URISyntaxException
     */
    public static HttpInfo parseUrl(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String path = uri.getPath();

        // The path needs a service segment followed by an operation path.
        // "/xmlpserver/services/run" gives "xmlpserver" and "services_run". "/xmlpserver" alone
        // throws StringIndexOutOfBoundsException.
        String serviceName = path.split("/")[1];
        String operationName = path.substring(serviceName.length() + 2, path.length());
        operationName = operationName.replace('/', '_');

        // getPort returns -1 when the URL has no explicit port, so the port is then omitted.
        String address = uri.getScheme() + "://" + uri.getHost()
                + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/" + serviceName;

        return new HttpInfo(address, serviceName, operationName);
    }

    public static class HttpInfo {
        public String address;
        public String serviceName;
        public String operationName;

        public HttpInfo(String address, String serviceName, String operationName) {
            this.address = address;
            this.serviceName = serviceName;
            this.operationName = operationName;
        }
    }
}
