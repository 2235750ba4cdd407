/*
 * Reports server-side SOAP message processing to an invocation handler as a request and a response
 * wrapped around the processing call. preProcess takes the request SOAPMessage and the provider
 * MessageContext and works out service, operation and one-way status in one of three ways: from
 * the ProviderPort, from the WSDL definition, or from fixed ESS callback values, with an
 * unknown-service fallback. It builds an InvocationInfo labelled SERVER, passes it to
 * handleRequest and stores it in state.context. postProcess reads that info back, takes the
 * response from the return value or from a SOAPFaultException, decides whether it is a fault and
 * calls handleResponse. The logger and handler come through overridable getters, so a subclass can
 * report through a different pair using the same logic.
 */
package com.raldevik.nanoagent.jaxws.jrf.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jaxws.jrf.bootstrap.JrfCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.wsdl.OperationType;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.AddressingPropertiesImpl;
import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.wsdl.DefinitionImpl;
import oracle.webservices.SOAPFaultException;
import oracle.webservices.provider.MessageContext;

public class JrfServerActions {

    public static class ProcessMessage
            extends BTMAroundAction
                implements JrfCommonInfo {

        public ProcessMessage() { }

        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        @Override
        public void preProcess(LocalHolder holder, BTMActionState state) {

            // Fetched through the getters rather than the LOGGER and HANDLER constants, so
            // HwfWsServerActions.ProcessMessage reuses this code with its own handler and logger.
            InvocationHandler handler = getInvocationHandler();
            Logger logger = getLogger();

            String endpointAddress = null;

            try {
                if (!handler.isServiceOn()) {
                    return;
                }

                // Parameter 0 is the request SOAPMessage and parameter 1 the provider
                // MessageContext; any other type throws ClassCastException, which the catch logs.
                SOAPMessage request = (SOAPMessage) super.getParam(holder, state, 0);
                String charset = (String) request.getProperty("javax.xml.soap.character-set-encoding");

                MessageContext messageContext = (MessageContext) super.getParam(holder, state, 1);
                DefinitionImpl defImp = (DefinitionImpl) messageContext.getProperty("oracle.j2ee.ws.runtime.WSDL");

                ProviderPort provider = (ProviderPort) messageContext.getProperty("oracle.integration.platform.web.service.endpoint");

                String operationName = null;
                // Starts as empty rather than null, so the ESS branch and a ProviderPort without
                // an operation match both report an empty operation namespace.
                String operationNamespace = "";
                String serviceName;
                String serviceNamespace;
                boolean oneway = false;
                boolean isEssCallback = false;
                String jrfMessageId = null;

                // Read before any branch because the ESS check and every log line, including the
                // one in the catch, use it.
                endpointAddress = (String) messageContext.getProperty("oracle.j2ee.ws.runtime.endpoint-url");

                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Starting server request with endpoint address " + endpointAddress);
                }

                // ESS Callback handling. The infrastructure being used is different than normal services.
                if (!endpointAddress.contains("/ess-async/essasynccallback")){

                    // Most common handling: the operation is looked up from the request SOAPMessage.
                    if (provider != null) {
                        // Service identity comes from the ProviderPort even when no operation
                        // matches the request; in that case operationName stays null and the
                        // context-property lookup further down fills it.
                        serviceName = provider.getServiceName().getLocalPart();
                        serviceNamespace = provider.getServiceName().getNamespaceURI();

                        WebServiceOperationModel operationModel = provider.getOperationModelFromInputMessage(request);
                        if (operationModel != null) {
                            operationName = operationModel.getOperationName().getLocalPart();
                            operationNamespace = operationModel.getOperationName().getNamespaceURI();
                            // One-way comes from the matched operation's message exchange pattern,
                            // and its QName supplies the operation name and namespace.
                            oneway = operationModel.getMessageExchangePattern().equals(OperationType.ONE_WAY);
                        } else {
                            if (logger.isLoggable(Level.FINER))
                                logger.log(Level.FINER, "Could not match up request SOAPMessage with a WSDL operation." +
                                        " This might make it a WebServiceProvider, which isn't supported (except for the ESS Callback)");
                        }
                    }
                    // Without a ProviderPort, fall back to the WSDL definition.
                    else if (defImp != null) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "Could not acquire ProviderPort.");

                        // The definition's target namespace is used as the operation namespace,
                        // but it gives no operation name, so the context-property lookup below
                        // always runs after this branch.
                        serviceName = defImp.getQName().getLocalPart();
                        serviceNamespace = defImp.getQName().getNamespaceURI();
                        operationNamespace = defImp.getTargetNamespace();
                    }
                    // Processing with fewer than expected details.
                    else {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "Could not acquire ProviderPort or DefinitionImpl.");

                        serviceName = handler.getUnknownServiceName();
                        serviceNamespace = "";
                        operationNamespace = "";
                    }

                }
                // process ESS Callback handling.
                else {
                    // Same fixed values as the client side, but the message id comes from the
                    // incoming addressing properties.
                    serviceName = "EssAsyncCallbackService";
                    serviceNamespace = "http://xmlns.oracle.com/schedulercallback";
                    operationName = "invoke";
                    oneway = true;
                    isEssCallback = true;

                    AddressingProperties props = (AddressingProperties) messageContext.getProperty("incoming.addressing.properties");
                    if (props != null) {
                        AttributedURI jrfMessageIdObj = props.getMessageID();
                        if (jrfMessageIdObj != null) {
                            jrfMessageId = jrfMessageIdObj.toString();
                        }
                    }
                }

                // The operation name may not be known yet; take it from the message context.
                if (operationName == null) {
                    // Reached from each non-ESS branch that found no operation; the name comes
                    // from a context property and may still be null, and oneway is recomputed
                    // here, replacing any earlier value.
                    operationName = (String) messageContext.getProperty("oracle.integration.platform.operationName");

                    // One-way when the message relates to an earlier one, or when replies go to a
                    // non-anonymous address while faults do not go to an anonymous one.
                    AddressingPropertiesImpl addressingProperties = (AddressingPropertiesImpl)
                            messageContext.getProperty("incoming.addressing.properties");
                    oneway =  ( (addressingProperties != null && addressingProperties.getRelatesTo() != null &&
                            addressingProperties.getRelatesTo().length > 0) ||
                            (AddressingUtils.isNonAnonInboundReplyTo(addressingProperties, request) &&
                                    !AddressingUtils.isAnonymousFaultTo(addressingProperties) ) );
                }

                // Stored unchanged under SERVLET_REQUEST with no check on its value.
                HttpServletRequest httpReq = (HttpServletRequest) messageContext.getProperty("transport.http.servletRequest");

                boolean attachmentStreaming = false;
                if (request.getProperty("streaming.props") != null) {
                    attachmentStreaming = true;
                }

                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Information gathered from client runtime [" +
                            "endpointAddress=" + endpointAddress +
                            "][serviceName=" + serviceName +
                            "][serviceNamespace=" + serviceNamespace +
                            "][operationName=" + operationName +
                            "][oneway=" + oneway +
                            "][attachmentStreaming=" + attachmentStreaming +
                            "][charset=" + charset +"]");

                InvocationInfo invocationInfo =
                        new InvocationInfo(operationName, null, null, null, "SERVER");

                invocationInfo.put("ENDPOINT_ADDRESS", endpointAddress);

                invocationInfo.serviceName = serviceName;
                invocationInfo.serviceNamespace = serviceNamespace;
                invocationInfo.operationNamespace = operationNamespace;
                invocationInfo.isOneWay = oneway;

                invocationInfo.put("SOAP_MESSAGE", request);
                invocationInfo.put("CHARSET", charset);
                invocationInfo.put("IS_ESS_CALLBACK", isEssCallback);
                invocationInfo.put("SERVLET_REQUEST", httpReq);
                invocationInfo.put("ATTACHMENT_STREAMING", attachmentStreaming);
                invocationInfo.put("MESSAGE_ID", jrfMessageId);

                handler.handleRequest(invocationInfo);

                // Assigned only after handleRequest returns, so when any step above throws,
                // state.context is not set here and postProcess has nothing of this call to
                // report.
                state.context =  invocationInfo;

                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Finishing server request with endpoint address " + endpointAddress);
            }
            catch (Throwable t) {
                // Every Throwable is logged and swallowed, so a reporting failure never escapes
                // into the server's message processing.
                logger.log(Level.WARNING, "Caught Throwable during server request [" +
                        "endpointAddress=" + endpointAddress + "]", t);
            }
        }

        @Override
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {

            InvocationHandler handler = getInvocationHandler();
            Logger logger = getLogger();

            String endpointAddress = null;

            try {
                // The info stored by preProcess is the only link between the two halves; without
                // it the response is not reported.
                InvocationInfo info = (InvocationInfo) state.context;
                if (info == null) {
                    return;
                }

                endpointAddress = (String) info.get("ENDPOINT_ADDRESS");

                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Starting server response with endpoint address "+ endpointAddress);

                // The wrapped method's return value is the response unless a SOAPFaultException
                // supplies its own message.
                SOAPMessage response = (SOAPMessage) holder.ret;

                boolean isFault = false;
                // Any throwable counts as a fault; an IllegalStateException, for example, keeps
                // the return value as the response, and if that is null charset stays null too.
                if (t != null ) {
                    isFault = true;
                    if (t instanceof SOAPFaultException) {
                        response = ((SOAPFaultException) t).getSOAPMessage();
                    }
                }

                String charset = null;

                if (response != null) {
                    // A returned message whose body holds a Fault also counts as a fault even when
                    // nothing was thrown; getSOAPBody can throw SOAPException, which the catch
                    // logs.
                    if (response.getSOAPBody().getFault() != null) {
                        isFault = true;
                    }

                    charset = (String) response.getProperty("javax.xml.soap.character-set-encoding");
                }

                // These overwrite the request's SOAP_MESSAGE and CHARSET entries on the same info,
                // so handleResponse sees only the response values.
                info.put("IS_FAULT", isFault);
                info.put("SOAP_MESSAGE", response);
                info.put("CHARSET", charset);

                handler.handleResponse(info, null);
                if (logger.isLoggable(Level.FINEST) && endpointAddress != null)
                    logger.log(Level.FINEST, "Finishing server response with endpoint address "+ endpointAddress);
            }
            catch (Throwable th) {
                // Swallowed like request failures, so reporting never changes what the processing
                // call returns or throws.
                logger.log(Level.WARNING, "Caught Throwable during server response [" +
                        "endpointAddress=" + endpointAddress + "]", th);
            }
        }



        @Override
        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }

    }

}
