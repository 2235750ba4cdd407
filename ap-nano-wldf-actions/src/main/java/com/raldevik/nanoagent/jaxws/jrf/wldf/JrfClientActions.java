/*
 * Reports outbound JAX-WS client calls to the shared invocation handler in two steps.
 * HandleRequest runs on the outgoing request and works out the endpoint, service, operation,
 * one-way flag, charset and ESS callback details, then builds an InvocationInfo labelled CLIENT
 * and passes it to HANDLER.handleRequest. For request-response calls it keeps that info, with the
 * SOAPMessageContext, in the thread-local invocationInfoThreadLocal. OuterInvoke.postProcess runs
 * after the wrapped call on the same thread, reads the response from that context, reports it
 * through HANDLER.handleResponse and always clears the thread-local. HandleExclusion marks and
 * unmarks the JRF probe key that the other two actions check through shortCircuit.
 */
package com.raldevik.nanoagent.jaxws.jrf.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.jaxws.jrf.bootstrap.JrfCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.jaxws.OracleDispatch;
import oracle.j2ee.ws.common.soap.SoapUtils;

public class JrfClientActions {


    /**
     * Probe key shared by all three actions: both reporting actions pass it to shortCircuit, and
     * HandleExclusion marks and unmarks it.
     */
    private static final String PROBE_TYPE = "JRF";


    /**
     * Its result is an InvocationInfo handed to HANDLER; for request-response calls that info is
     * also left in the thread-local for OuterInvoke to finish.
     */
    public static class HandleRequest
            extends BTMStatelessAction
            implements JrfCommonInfo {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void process(LocalHolder holder) {

            // Declared outside the try so the warning logged in the catch can name the endpoint,
            // or null if the failure came before it was read.
            String endpointAddress = null;

            try {
                if (super.shortCircuit(PROBE_TYPE)) {
                    return;
                }

                if (!HANDLER.isServiceOn() || !HANDLER.callerExists()) {
                    return;
                }

                boolean isCallback = false;

                // Parameter 0 of the intercepted call is taken as the SOAPMessageContext; any
                // other type throws ClassCastException, which the catch below logs.
                SOAPMessageContext context = (SOAPMessageContext) getParam(holder, 0);
                AddressingProperties props = (AddressingProperties) context.get("outgoing.addressing.properties");
                // A non-empty RelatesTo on the outgoing addressing marks a callback; this flag
                // only forces the unknown service name below and is logged, and it does not make
                // the call one-way.
                if (props != null && props.getRelatesTo() != null && props.getRelatesTo().length > 0) {
                    isCallback = true;
                }

                SOAPMessage message = context.getMessage();
                String charset = (String) message.getProperty("javax.xml.soap.character-set-encoding");

                OracleDispatch dispatch = InternalMessageProperties.getDispatch(context);
                endpointAddress = dispatch.getEndpointAddress();

                String serviceName = null;
                String serviceNamespace = null;
                String operationName = null;
                String soapAction = null;
                boolean oneway = false;
                boolean isEssCallback = false;
                String jrfMessageId = null;

                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Starting client request with endpoint address "+endpointAddress);

                // ESS callback endpoints are matched by URL path and get fixed service, operation
                // and one-way values, plus the addressing message id when present; no WSDL or
                // SOAPAction lookup is done for them.
                if (endpointAddress.contains("/ess-async/essasynccallback")){
                    operationName = "invoke";
                    serviceName = "EssAsyncCallbackService";
                    serviceNamespace = "http://xmlns.oracle.com/schedulercallback";
                    oneway = true;
                    isEssCallback = true;

                    if (props != null) {
                        AttributedURI jrfMessageIdObj = props.getMessageID();
                        if (jrfMessageIdObj != null) {
                            jrfMessageId = jrfMessageIdObj.toString();
                        }
                    }
                }else {
                    QName service = dispatch.getServiceName();
                    // The dispatch's service QName is used only when it exists, the call is not a
                    // callback, and its local part differs from its namespace; a QName whose local
                    // part and namespace are both Foo falls back to the unknown service name and
                    // leaves serviceNamespace null.
                    if (service != null && !isCallback && !service.getLocalPart().equals(service.getNamespaceURI())) {
                        serviceName = service.getLocalPart();
                        serviceNamespace = service.getNamespaceURI();
                    } else {
                        serviceName = HANDLER.getUnknownServiceName();
                    }

                    // If the SOAP body has no first child, operationName stays null, and only a
                    // SOAPAction match in the WSDL loop can set it.
                    QName operation = SoapUtils.getSOAPBodyFirstChildQName(message);
                    if (operation != null) {
                        operationName = operation.getLocalPart();
                    }


                    // Special handling for fault messages, whose first body element is 'Fault'.
                    if ("Fault".equalsIgnoreCase(operationName)) {
                        if (LOGGER.isLoggable(Level.FINER))
                            LOGGER.log(Level.FINER, "Client is sending out a fault SOAPMessage.  Assuming operation is onFault.");
                        operationName = "onFault";
                    }


                    /*  Get operation from the SOAPAction header,for the cases when the
                     *  operation cannot be found from the first child element of the
                     *  SOAP body e.g. document/literal wrapped style
                     */

                    // Body element is normally the operation name and the soap action can provide additional info when not.
                    if (message.getMimeHeaders() != null) {
                        String[] header = message.getMimeHeaders().getHeader("SOAPAction");
                        if ((header != null) && (header.length > 0) && (header[0] != null)) {
                            // Quotes become spaces and are then trimmed, so a header of getQuote
                            // wrapped in double quotes yields getQuote.
                            soapAction = header[0].replace('\"', ' ').trim();

                            if (LOGGER.isLoggable(Level.FINEST))
                                LOGGER.log(Level.FINEST, "Possible operation names [firstBodyElement=" + operationName + "][soapAction=" + soapAction + "]");

                            // An empty action, or one equal to the body element name, adds
                            // nothing, so it is set to null and the WSDL loop compares only the
                            // body element name.
                            if (((soapAction.length() == 0) || soapAction.equals(operationName))) {
                                soapAction = null;
                            }
                        }
                    }

                    // This sets oneway before the WSDL lookup, and the loop below can only set it
                    // to true, so a two-parameter call stays one-way even when its matched WSDL
                    // operation is request-response.
                    if (super.getParamCount(holder) == 2) { // ex: void publish(String foo) throws Faults
                        oneway = true;
                    }

                    // Since the WSDL operation type may conclusively know if one-way versus request-response, try to
                    // use it when it is available.  The operation is matched either by the first body element or
                    // by the SOAPAction.
                    if (dispatch.getAddressingWSDLInfo()!=null) {
                        List<Operation> operations = dispatch.getAddressingWSDLInfo().getPortTypeOperations();
                        if ((operations != null) && (operations.size() > 0)) {
                            boolean foundOperation = false;

                            // Operations are scanned in list order and the first hit ends the
                            // loop; for each operation the body element name is tried before the
                            // SOAPAction, and a SOAPAction hit also replaces operationName with
                            // the action.
                            for (Operation op : operations) {
                                if (op.getName().equals(operationName)) {
                                    if (op.getStyle() != null && op.getStyle().equals(OperationType.ONE_WAY)) {
                                        oneway = true;
                                    }
                                    foundOperation = true;

                                    break;
                                } else if ((soapAction != null) && op.getName().equals(soapAction)) {
                                    operationName = soapAction;

                                    if (op.getStyle() != null && op.getStyle().equals(OperationType.ONE_WAY)) {
                                        oneway = true;
                                    }
                                    foundOperation = true;

                                    break;
                                }
                            }

                            if (LOGGER.isLoggable(Level.FINER) && !foundOperation) {
                                LOGGER.log(Level.FINER, "The first body element and the SOAPAction did not match any of the listed operations.");
                            }
                        }
                    }
                }

                boolean attachmentStreaming = false;
                if (message.getProperty("streaming.props") != null)
                    attachmentStreaming = true;


                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Information gathered from client runtime [" +
                            "endpointAddress=" + endpointAddress +
                            "][serviceName=" + serviceName +
                            "][serviceNamespace=" + serviceNamespace +
                            "][operationName=" + operationName +
                            "][oneway=" + oneway +
                            "][attachmentStreaming=" + attachmentStreaming +
                            "][charset=" + charset +
                            "][isCallback=" + isCallback + "]");

                // Only the operation name and the CLIENT label go into the constructor; every
                // other detail is attached afterwards as fields or keyed entries, and OuterInvoke
                // later reads or overwrites those entries.
                InvocationInfo info = new InvocationInfo(operationName, null, null, null, "CLIENT");

                info.put("ENDPOINT_ADDRESS", endpointAddress);

                info.serviceName = serviceName;
                info.serviceNamespace = serviceNamespace;

                info.put("SOAP_MESSAGE", message);
                info.put("CHARSET", charset);
                info.isOneWay = oneway;
                info.put("IS_ESS_CALLBACK", isEssCallback);
                info.put("ATTACHMENT_STREAMING", attachmentStreaming);
                info.put("MESSAGE_ID", jrfMessageId);

                // The request is reported before the thread-local is set, so if handleRequest
                // throws, the catch skips the set and OuterInvoke finds no info.
                HANDLER.handleRequest(info);

                // One-way calls are never stored, so OuterInvoke returns early for them;
                // request-response calls keep the context so the response can be read from it
                // after the call.
                if (!oneway) {
                    info.put("SOAP_MESSAGE_CONTEXT", context);
                    invocationInfoThreadLocal.set(info);
                }

                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Finishing client request with endpoint address "+endpointAddress);

            } catch (Throwable t) {
                // Every Throwable, errors included, is logged and swallowed, so a reporting
                // failure never escapes process into the client call being observed.
                LOGGER.log(Level.WARNING, "Caught Throwable during client request [" +
                        "endpointAddress=" + endpointAddress + "]", t);
            }
        }

        @Override
        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }

    }


    /**
     * Paired with HandleRequest: nothing runs before the wrapped call, and afterwards the stored
     * request info is completed with the response and reported.
     */
    public static class OuterInvoke
            extends BTMAroundAction
            implements JrfCommonInfo {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {}

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            String endpointAddress = null;

            try {
                if (super.shortCircuit(PROBE_TYPE)) {
                    return;
                }

                if (!HANDLER.isServiceOn()) {
                    return;
                }

                // Set by HandleRequest on this thread; null means a one-way call, a skipped
                // request or a failed request report, and nothing is sent.
                InvocationInfo info = (InvocationInfo) invocationInfoThreadLocal.get();
                if (info == null) {
                    return;
                }

                SOAPMessageContext context = (SOAPMessageContext) info.get("SOAP_MESSAGE_CONTEXT");
                if (context == null) {
                    return;
                }

                // The context that carried the request is read again after the call, and its
                // current message is taken as the response.
                SOAPMessage response = context.getMessage();
                if (response == null) {
                    return;
                }

                endpointAddress = (String) info.get("ENDPOINT_ADDRESS");

                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Starting client response with endpoint address "+endpointAddress);

                String charset = (String) response.getProperty("javax.xml.soap.character-set-encoding");
                // A fault here only means the wrapped call ended with a throwable; the response
                // body is not checked for a SOAP fault.
                info.put("IS_FAULT", t != null ? Boolean.TRUE : Boolean.FALSE);
                info.put("SOAP_MESSAGE", response);
                info.put("CHARSET", charset);

                // SOAP_MESSAGE and CHARSET were just overwritten, so the request values stored by
                // HandleRequest are gone from the info when handleResponse runs.
                HANDLER.handleResponse(info, null);

                if (LOGGER.isLoggable(Level.FINEST) && endpointAddress != null)
                    LOGGER.log(Level.FINEST, "Finishing client response with endpoint address "+ endpointAddress);

            } catch (Throwable th) {

                LOGGER.log(Level.WARNING, "Caught Throwable during client response [" +
                        "endpointAddress=" + endpointAddress + "]", th);
            }
            finally {
                // Cleared in finally so that every exit, including the early returns for
                // shortCircuit or a stopped service, drops this thread's info, and a later call on
                // the same thread cannot pick up a stale request.
                invocationInfoThreadLocal.remove();
            }
        }



        @Override
        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }
    }


    /**
     * Marks the JRF probe key before the wrapped call and unmarks it afterwards; each mark must
     * stay paired with its unmark around the same call.
     */
    public static class HandleExclusion
            extends BTMAroundAction
            implements JrfCommonInfo {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {
            BTMAroundAction.markExclusion(PROBE_TYPE);
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            BTMAroundAction.unmarkExclusion(PROBE_TYPE);
        }

        public InvocationHandler getInvocationHandler() {
            return HANDLER;
        }


        public HandleExclusion() { }
    }

}
