package com.raldevik.nanoagent.jaxrs.weblogic.handlers;

import static org.junit.Assert.assertEquals;

import java.net.URI;

import org.junit.Test;

import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.sun.jersey.api.client.ClientRequest;

/** Names of client calls whose server sent no X-BTM-JAXRS-HEAD-* headers, and the encoding of path regexes. */
public class JaxrsInvocationHandlerTest {

    @Test
    public void clientCallToAnUnobservedServerIsNamedByItsPathAndMethod() {
        JaxrsInvocationInfo info = new JaxrsInvocationInfo(null, null, null, null, "CLIENT");
        info.httpMethod = "GET";
        info.put("JAXRS_CLIENT_REQUEST_KEY",
                ClientRequest.create().build(URI.create("http://localhost:8080/shop/rest/nothing?x=1"), "GET"));
        new JaxrsInvocationHandler().handleRequest(info);
        assertEquals("shop_rest_nothing_GET", info.operationName);
        assertEquals("http://localhost:8080/shop/rest/nothing", info.endpointLocation);
        assertEquals("/shop/rest/nothing", info.templateUrl);
    }

    @Test
    public void pathRegexesAreEncodedUrlSafeAndDecodeBack() {
        JaxrsInvocationHandler handler = new JaxrsInvocationHandler();
        String encoded = handler.base64Encode("[^>]{1,}?");
        assertEquals("W14-XXsxLH0_", encoded);
        assertEquals("[^>]{1,}?", handler.base64Decode(encoded));
    }
}
