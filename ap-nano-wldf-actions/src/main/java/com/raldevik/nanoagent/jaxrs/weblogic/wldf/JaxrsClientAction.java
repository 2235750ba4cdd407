/*
 * Traces outgoing Jersey client calls for the agent. The `preProcess` hook captures the request,
 * the client, the start time, the content type and the HTTP method into a `JaxrsInvocationInfo`
 * kept in the action state. The `postProcess` hook reads that info back and fills in operation and
 * service identity from headers on the response. It then optionally builds message text and
 * reports a request. Finally it reports a fault or a response, depending on the HTTP status.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsCommonInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.bootstrap.JaxrsInvocationInfo;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages.JaxrsMessageContentBuilderClientRequest;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages.JaxrsMessageContentBuilderClientResponse;
import com.raldevik.nanoagent.jaxrs.weblogic.wldf.utils.JaxrsMessageContentBuilder;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class JaxrsClientAction {

    /**
     * Relies on `templateUrl` and `isSubOperation`, which `postProcess` sets from response headers
     * before calling this, so the request text can only be built once the response is in.
     */
    public static String buildRequestMessage(JaxrsInvocationInfo jaxrsInvocationInfo, ClientRequest clientRequest, Client client) {
        JaxrsMessageContentBuilder jaxrsMessageContentBuilder =
                new JaxrsMessageContentBuilderClientRequest(clientRequest, client, jaxrsInvocationInfo.templateUrl,
                        jaxrsInvocationInfo.isSubOperation, JaxrsCommonInfo.LOGGER);
        return jaxrsMessageContentBuilder.buildMessageContent();
    }

    /**
     * Unlike the request side, no template URL is passed; only the sub-operation flag and the
     * logger are used.
     */
    public static String buildResponseMessage(JaxrsInvocationInfo jaxrsInvocationInfo, ClientResponse clientResponse) {
        JaxrsMessageContentBuilder jaxrsMessageContentBuilder =
                new JaxrsMessageContentBuilderClientResponse(clientResponse, jaxrsInvocationInfo.isSubOperation,
                        JaxrsCommonInfo.LOGGER);
        return jaxrsMessageContentBuilder.buildMessageContent();
    }

    /**
     * `LOGGER` and `HANDLER` come from the `JaxrsCommonInfo` interface.
     */
    public static class ClientHandleAroundAction extends BTMAroundAction implements JaxrsCommonInfo {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        public InvocationHandler getInvocationHandler() {
            return HANDLER;
        }

        public void preProcess(LocalHolder actionLocals, BTMActionState actionState) {
            try {
                // The intercepted method's first argument is the outgoing request, and its
                // receiver is the `Client` that sends it.
                ClientRequest clientRequest = (ClientRequest) getParam(actionLocals, actionState, 0);
                Client client = (Client) getThis(actionLocals, actionState);
                JaxrsInvocationInfo jaxrsInvocationInfo =
                        new JaxrsInvocationInfo(null, null, null, null, "CLIENT");
                jaxrsInvocationInfo.put("JAXRS_CLIENT_REQUEST_KEY", clientRequest);
                jaxrsInvocationInfo.put("JAXRS_CLIENT_KEY", client);
                // Taken before the call proceeds, so it marks the client-side start of the
                // exchange.
                jaxrsInvocationInfo.clientStartTime = getInvocationHandler().currentTimeMillis();
                // The Content-Type header may be a MediaType or a String. If it is absent,
                // contentType keeps its default.
                Object mediaType = clientRequest.getHeaders().getFirst("Content-Type");
                if (mediaType != null) {
                    jaxrsInvocationInfo.contentType = mediaType.toString();
                }
                jaxrsInvocationInfo.httpMethod = clientRequest.getMethod();
                // Set last, so any earlier exception leaves the context unset here, and
                // `postProcess` then finds nothing to report.
                actionState.context = jaxrsInvocationInfo;
            } catch (Exception e) {
                getInvocationHandler().logThrowable(getLogger(), Level.WARNING, "client: handle request failed", e);
            }
        }

        public void postProcess(LocalHolder actionLocals, BTMActionState actionState, Throwable thrown) {
            JaxrsInvocationInfo jaxrsInvocationInfo = (JaxrsInvocationInfo) actionState.context;
            // A null here means `preProcess` did not complete, so there is no request data to pair
            // with the response.
            if (jaxrsInvocationInfo == null) {
                return;
            }

            try {
                // A thrown exception is only logged; no request, fault or response is reported for
                // it.
                if (thrown != null) { // exception
                    getInvocationHandler().logThrowable(getLogger(), Level.WARNING, "client: cannot get response", thrown);

                } else { // normal return
                    ClientResponse clientResponse = (ClientResponse) actionLocals.ret;

                    jaxrsInvocationInfo.put("JAXRS_CLIENT_FAULT_KEY", 0);

                    // These headers are read from the server's reply; an absent header gives null,
                    // and a non-String value throws `ClassCastException`, which the outer catch
                    // logs.
                    jaxrsInvocationInfo.operationName = (String) clientResponse.getHeaders().getFirst("X-BTM-JAXRS-HEAD-OPERATION-NAME");
                    jaxrsInvocationInfo.operationNamespace = (String) clientResponse.getHeaders().getFirst("X-BTM-JAXRS-HEAD-OPERATION-NAMESPACE");
                    jaxrsInvocationInfo.serviceName = (String) clientResponse.getHeaders().getFirst("X-BTM-JAXRS-HEAD-SERVICE-NAME");
                    // No separate service-namespace header is read; the operation namespace is
                    // reused.
                    jaxrsInvocationInfo.serviceNamespace = jaxrsInvocationInfo.operationNamespace;
                    jaxrsInvocationInfo.endpointLocation = (String) clientResponse.getHeaders().getFirst("X-BTM-JAXRS-HEAD-ENDPOINT-LOCATION");
                    jaxrsInvocationInfo.templateUrl = (String) clientResponse.getHeaders().getFirst("X-BTM-JAXRS-HEAD-ENDPOINT-TEMPLATE");
                    // A missing header parses as false.
                    jaxrsInvocationInfo.isSubOperation = Boolean.parseBoolean((String) clientResponse.getHeaders().getFirst("X-BTM-JAXRS-HEAD-IS-SUB-OPERATION-KEY"));

                    // Must follow the header reads, because the decision uses `endpointLocation`
                    // and building the request text uses `templateUrl` and `isSubOperation`.
                    jaxrsInvocationInfo.needCollectMessage = getInvocationHandler().isCollectingMsgs(jaxrsInvocationInfo, jaxrsInvocationInfo.endpointLocation);
                    if (jaxrsInvocationInfo.needCollectMessage) {
                        ClientRequest clientRequest = (ClientRequest) jaxrsInvocationInfo.get("JAXRS_CLIENT_REQUEST_KEY");
                        Client client = (Client) jaxrsInvocationInfo.get("JAXRS_CLIENT_KEY");
                        jaxrsInvocationInfo.requestMessageContent = JaxrsClientAction.buildRequestMessage(jaxrsInvocationInfo, clientRequest, client);
                    }

                    InvocationHandler handler = getInvocationHandler();

                    // The request is reported only now, after the response has supplied the
                    // identity fields.
                    handler.handleRequest(jaxrsInvocationInfo);
                    int statusCode = clientResponse.getStatus();
                    // Classified by hundreds digit: for example 204 gives 2 and 302 gives 3, both
                    // success; 404 gives 4 and 500 gives 5, both faults; 1xx also counts as a
                    // fault.
                    if ((statusCode / 100 != 2 && statusCode / 100 != 3)) {
                        jaxrsInvocationInfo.put("JAXRS_CLIENT_FAULT_KEY", 1);
                        handler.handleFault(jaxrsInvocationInfo, null);
                    } else {
                        jaxrsInvocationInfo.put("JAXRS_CLIENT_FAULT_KEY", 0);
                        // Response text is built only for successful replies; faults carry no
                        // response content.
                        if (jaxrsInvocationInfo.needCollectMessage) {
                            jaxrsInvocationInfo.responseMessageContent =
                                    JaxrsClientAction.buildResponseMessage(jaxrsInvocationInfo, clientResponse);
                        }
                        handler.handleResponse(jaxrsInvocationInfo, clientResponse);
                    }
                }
            } catch (Exception e) {
                // Failures while reporting are logged as warnings and not rethrown from here.
                getInvocationHandler().logThrowable(getLogger(), Level.WARNING, "client: handle response failed", e);
            }
        }
    }
}
