package com.raldevik.nanoagent.messaging.core;

import com.raldevik.msglog.MessageLogEntry;
import com.raldevik.msglog.MsgTrafficLogUtilities;
import com.raldevik.nanoagent.messaging.messages.IMessage;
import com.raldevik.nanoagent.messaging.messages.IMessageContent;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.nanoagent.messaging.messages.MessageException;
import com.raldevik.nanoagent.messaging.messages.WebMethod;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.text.TextManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A message context.  Maintains two data holders within
 * this class - one for the request, one for the response.  Conversion of
 * messages to {@link DataHolder}s performed in this class.
 *
 */
public class MessageContextBase implements IMessageContext {

    // use standard error text manager from the nanoagent package
    private static final TextManager errors =
            com.raldevik.nanoagent.Package.errors;

    public static final String REQUEST_DATAHOLDER_NAME = "request";
    public static final String RESPONSE_DATAHOLDER_NAME = "response";

    private Map dataHolderMap = new HashMap();
    private static Map requestUrlMap = new HashMap();
    private IRequestMessage request;
    private IResponseMessage response;

    /**
     * Creates an instance of MessageContext for the provided request
     * message. Creates {@link DataHolder} instances after the specified
     * request message and an empty {@link DataHolder} after response message.
     * The response {@link DataHolder} is filled in by
     * {@link MessageContextBase#setResponseMessage(IResponseMessage)}.
     * 
     */
    public MessageContextBase(IRequestMessage request)
    {
        if (null == request) {
            throw new IllegalArgumentException(
                   errors.getTextStrict("nullArgument", "request"));
        }

        // create a new DataHolder for the supplied IRequestMessage
        DataHolder reqDh = createRequestDataHolder(request);

        // add data holder to map
        dataHolderMap.put(REQUEST_DATAHOLDER_NAME, reqDh);
        
        // an empty DataHolder for response
        DataHolder resDh = new DataHolder();
        dataHolderMap.put(RESPONSE_DATAHOLDER_NAME, resDh);

        // set the IRequestMessage
        this.request = request;
    }


    
    /**
     * Creates an instance of MessageContext for the provided response
     * message. Creates an empty {@link DataHolder} and conditionally
     * populates it with values from {@link IResponseMessage}.
     *
     * @param response a response message to create {@link IMessageContext} with 
     * @param requestId an id for associated request
     */   
    public MessageContextBase(IResponseMessage response, String requestId)
    {
        // This form leaves request null and registers no request holder, so getExchange always
        // throws IllegalStateException for such a context.
        if (null == response) {
            throw new IllegalArgumentException(
                   errors.getTextStrict("nullArgument", "response"));
        }

        // create a new DataHolder for the supplied IResponseMessage
        DataHolder resDh = createResponseDataHolder(response, requestId);

        // add data holder to map
        dataHolderMap.put(RESPONSE_DATAHOLDER_NAME, resDh);
        
        // set the IResponseMessage
        this.response = response;
    }

    
    /**
     * Creates a corresponding DataHolder for logging from a request message.
     *
     * @param request instance of {@link IRequestMessage} to create
     *       {@link DataHolder} with
     * @return a filled {@link DataHolder} for specified request message.
     */
    protected DataHolder createRequestDataHolder(IRequestMessage request)
    {
        // create a holder
        DataHolder reqDh = new DataHolder();

        // get and add property values
        // entry type
        if (request.isOneway()) {
            // One-way requests are tagged ONEWAY instead of REQUEST, which marks that no response
            // entry is expected.
            reqDh.addProperty("ap:entryType", "ONEWAY");
        }
        else {
            reqDh.addProperty("ap:entryType", "REQUEST");
        }

        // service genre
        reqDh.addProperty("ap:serviceGenre", request.getEndpointGenre().getGenreId());

        // client address
        String value = request.getClientAddress();
        if (null != value) {
            reqDh.addProperty("ap:clientAddress", value);
        }

        // media type
        value = request.getContentType();
        if (null != value) {
            reqDh.addProperty("ap:mediaType", value);
        }

        // request URL
        value = request.getRequestPath();
        if (null != value) {
            // getCanonicalLocation may return null, and in that case no ap:requestURL is added
            // rather than a null value.
            value = Utils.getCanonicalLocation(value);
            if (null != value) {
                reqDh.addProperty("ap:requestURL", value);
            }
        }

        // protocol (HTTP, HTTPS, JMS, etc)
        value = request.getProtocol();
        if (null != value) {
            reqDh.addProperty("ap:protocol", value);
        }
                
        // timestamp
        long time = request.getStartTime();
        // The start time is always recorded, as a decimal string of the long value.
        reqDh.addProperty("ap:messageTime", Long.toString(time));

        // method
        WebMethod method = request.getWebMethod();
        if (null != method) {
            reqDh.addProperty("ap:method", method.getName());
        }

        // soap action
        value = request.getSoapAction();
        if (null != value) {
            reqDh.addProperty("ap:soapAction", value);
        }

        // application protocol
        value = request.getApplicationProtocol();
        if (null != value) {
            reqDh.addProperty("ap:applicationProtocol", value);
        }

        // target protocol
        value = request.getTargetProtocol();
        if (null != value) {
            reqDh.addProperty("ap:targetProtocol", value);
        }

        // target URL
        value = request.getTargetURL();
        if (null != value) {
            reqDh.addProperty("ap:targetURL", Utils.getCanonicalLocation(value));
        }

        // target service name
        value = request.getTargetServiceName();
        if (null != value) {
            reqDh.addProperty("ap:targetServiceName", value);
        }

        // sent-to URL
        value = request.getSentToURL();
        if (null != value) {
            reqDh.addProperty("ap:sentToURL", Utils.getCanonicalLocation(value));
        }

        // summary count (-1 means none)
        int summaryCount = request.getSummaryCount();
        if (summaryCount != -1) {
            reqDh.addProperty("ap:aggregateCount",
                      Integer.toString(summaryCount));
        }

        // summary fault count (-1 means none)
        int summaryFaultCount = request.getSummaryFaultCount();
        if (summaryFaultCount != -1) {
            reqDh.addProperty("ap:aggregateFaultCount",
                      Integer.toString(summaryFaultCount));
        }
        
        // dependency graph properties
        addDependencyProperties(request, reqDh);
        
        // get the request headers
        Map headers = request.getMessageHeaders();
        // Headers are merged after the computed ap: properties. Which value survives a key clash
        // depends on DataHolder.addAllProperties.
        reqDh.addAllProperties(headers);

        // set the content
        reqDh.setContent(request.getMessageContent());

        return reqDh;
    }

    
    /**
     * Creates and returns an instance of {@link DataHolder} for specified
     * {@link IResponseMessage}.
     * 
     * @param response instance of {@link IResponseMessage} to create 
     *     {@link DataHolder} with
     * @param requestId an id of the corresponding request
     * @return a filled {@link DataHolder} for specified response message
     */   
    protected DataHolder createResponseDataHolder(IResponseMessage response, String requestId)
    {
        DataHolder resDh = new DataHolder();

        // get and add property values
        // entry type
        resDh.addProperty("ap:entryType", "RESPONSE");

        // service genre
        resDh.addProperty("ap:serviceGenre", response.getEndpointGenre().getGenreId());

        // media type
        String value = response.getContentType();
        if (null != value) {
            resDh.addProperty("ap:mediaType", value);
        }

        // request URL
        value = response.getRequestPath();
        if (null != value) {
            value = Utils.getCanonicalLocation(value);
            if (null != value) {
                resDh.addProperty("ap:requestURL", value);
            }
        }

        // protocol (HTTP, HTTPS, JMS, etc)
        value = response.getProtocol();
        if (null != value) {
            resDh.addProperty("ap:protocol", value);
        }

        // application protocol
        value = response.getApplicationProtocol();
        if (null != value) {
            resDh.addProperty("ap:applicationProtocol", value);
        }
        
        // timestamp
        long time = response.getEndTime();
        resDh.addProperty("ap:messageTime", Long.toString(time));

        // response's request ID
        resDh.addProperty("ap:requestID", requestId);

        // target protocol
        value = response.getTargetProtocol();
        if (null != value) {
            resDh.addProperty("ap:targetProtocol", value);
        }

        // target URL
        value = response.getTargetURL();
        if (null != value) {
            resDh.addProperty("ap:targetURL", Utils.getCanonicalLocation(value));
        }

        // dependency graph properties
        addDependencyProperties(response, resDh);
        
        // get response headers
        Map headers = response.getMessageHeaders();
        resDh.addAllProperties(headers);

        // set the content
        resDh.setContent(response.getMessageContent());

        return resDh;
    }
    

    /**
     * Adds dependency-only properties onto a {@link DataHolder}. This
     * method is called for both request and response data holders.
     */
    private static void addDependencyProperties(final IMessage message,
                                                final DataHolder dataHolder) {

        // get and add property values
        // message ID
        String value = message.getMessageId();
        if (null != value) {
            dataHolder.addProperty("ap:messageId", value);
        }

        // operation name
        value = message.getOperation();
        // Operation and service names and namespaces fall back to an empty string, so these four
        // keys are present in every holder. Message ID, interaction IDs and fingerprint are left
        // out when null or empty.
        value = (null == value) ? "" : value;
        dataHolder.addProperty("ap:operationName", value);

        // operation namespace
        value = message.getOperationNamespace();
        value = (null == value) ? "" : value;
        dataHolder.addProperty("ap:operationNamespace", value);

        // service name
        value = message.getServiceName();
        value = (null == value) ? "" : value;
        dataHolder.addProperty("ap:serviceName", value);

        // service namespace
        value = message.getServiceNamespace();
        value = (null == value) ? "" : value;
        dataHolder.addProperty("ap:serviceNamespace", value);

        // interaction ID
        value = message.getInteractionId();
        if (null != value && value.length() > 0) {
            dataHolder.addProperty("ap:interactionId", value);
        }

        // client interaction ID
        value = message.getClientInteractionId();
        if (null != value && value.length() > 0) {
            dataHolder.addProperty("ap:clientIntId", value);
        }

        // detection mode
        value = message.getDetectionMode().getModeString();
        dataHolder.addProperty("ap:detectionMode", value);

        // fingerprint
        value = message.getFingerprint();
        if (null != value && value.length() > 0) {
            dataHolder.addProperty("ap:msgFingerprint", value);
        }
    }

    /**
     * Augments response {@link DataHolder} with values from specified response
     * message.
     *
     * @param response the response message
     * @param requestId an id of the corresponding request
     */
    private void updateResponseDataHolder(IResponseMessage response, String requestId) {
        DataHolder data =
                (DataHolder) dataHolderMap.get(RESPONSE_DATAHOLDER_NAME);
        
        // set content and properties
        data.setContent(response.getMessageContent());
        
        // entry type is response
        data.addProperty("ap:entryType", "RESPONSE");
                
        // service genre
        data.addProperty("ap:serviceGenre", request.getEndpointGenre().getGenreId());

        // response message timestamp
        long time = response.getEndTime();
        data.addProperty("ap:messageTime", Long.toString(time));
        
        // associated request message timestamp
        time = request.getStartTime();
        data.addProperty("ap:assocRequestTimeStamp", Long.toString(time));

        // request ID
        data.addProperty("ap:requestID", requestId);
        
        // response status
        String respStatus = response.getResponseStatus();
        if (respStatus != null && respStatus.length() > 0) {
            data.addProperty("ap:responseStatus", respStatus);
        }
        
        // request URL
        String reqPath = response.getRequestPath();
        if (reqPath != null && reqPath.length() > 0) {
            data.addProperty("ap:requestURL",
                    Utils.getCanonicalLocation(reqPath));
        }

        // target URL
        String targetURL = response.getTargetURL();
        if (targetURL != null && targetURL.length() > 0) {
            data.addProperty("ap:targetURL",
                    Utils.getCanonicalLocation(targetURL));
        }

        // application protocol
        if( response.getApplicationProtocol() != null ) {
            data.addProperty("ap:applicationProtocol",
                             response.getApplicationProtocol());
        }
        
        // dependency graph properties
        addDependencyProperties(response, data);
        
        // protocol
        String proto = request.getProtocol();
        if (proto != null && proto.length() > 0) {
            data.addProperty("ap:protocol", proto);
        }

        // target protocol
        String targetProto = request.getTargetProtocol();
        if (targetProto != null  &&  targetProto.length() > 0) {
            data.addProperty("ap:targetProtocol", targetProto);
        }

        // copy all extra properties from the request
        Map headers = request.getMessageHeaders();
        // don't merge request's HTTP headers
        headers = filterOutHttpHeaders(headers);
        data.addAllProperties(headers);
            
        // copy all extra properties from the response
        headers = response.getMessageHeaders();
        data.addAllProperties(headers);
    }

    /**
     * Utility method. Filters out headers that start with "httpHeader:"
     * prefix. It is used when creating a response DataHolder from a
     * request message.
     */
    private Map filterOutHttpHeaders(Map headers) {
        // A null header map is passed through as null, not as an empty map.
        if (headers == null) return null;

        // A fresh map is built so the request's own header map is left unchanged.
        Map newHeaders = new HashMap();
        Iterator it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            // Every header key must be a String; any other key type causes a ClassCastException
            // here.
            if (!((String) entry.getKey()).startsWith("httpHeader:"))
                newHeaders.put(entry.getKey(), entry.getValue());
        }
        return newHeaders;
    }


    public DataHolder getDataHolder(String name)
    {
        // Returns null for any name other than "request" or "response". A context built from a
        // response alone has no "request" entry.
        return (DataHolder) this.dataHolderMap.get(name);
    }

    public IRequestMessage getRequestMessage()
    {
        return this.request;
    }

    public IResponseMessage getResponseMessage()
    {
        return this.response;
    }

    public DataHolder getExchange()
    {
        DataHolder reqHolder = (DataHolder) this.dataHolderMap.get(REQUEST_DATAHOLDER_NAME);
        DataHolder resHolder = (DataHolder) this.dataHolderMap.get(RESPONSE_DATAHOLDER_NAME);

        // resolve all non-null holders
        if ((null != reqHolder) && (null != resHolder)) {
            IMessageContent reqMC;
            byte[] reqData;
            byte[] resData;
            
            // collect content
            try {
                reqMC = reqHolder.getContent();
                reqData = reqMC.getBytesContent();
                
                IMessageContent respMC = resHolder.getContent();
                // content could be empty
                if(null == respMC){
                    resData = new byte[0];
                }else{
                    resData = respMC.getBytesContent();
                }
            } catch (MessageException mex) {
                // A content read failure is reported with the same IllegalStateException text as a
                // missing holder, so callers cannot tell the two apart.
                throw new IllegalStateException("null-request-response");
            }

            MessageLogEntry combined =
                    MsgTrafficLogUtilities.packRequestResponse(
                            reqHolder.getPropertiesMap(), reqData,
                            "", // request soap action unknown
                            resHolder.getPropertiesMap(), resData,
                            ""); // response soap action unknown
            
            // put together resultant DataHolder
            DataHolder exchange = new DataHolder();
            // The combined payload is labelled with the request's encoding; the response encoding
            // is not consulted.
            IMessageContent mc = new MessageContentBase(combined.getData(),
             reqMC.getEncoding());
            exchange.setContent(mc);
            // Reset replaces every property with the packed set. ap:entryType is set afterwards so
            // that EXCHANGE is the value that remains.
            exchange.resetAllProperties(combined.getProps());
            exchange.addProperty("ap:entryType", "EXCHANGE");
            return exchange;
        } else {
            throw new IllegalStateException("null-request-response");
        }        
    }

    public void setResponseMessage(IResponseMessage response)
    {
        if (null == response) {
            throw new IllegalArgumentException(
                    errors.getTextStrict("nullArgument", "response"));
        }

        // get the requestID
        DataHolder requestDh =
                (DataHolder) dataHolderMap.get(REQUEST_DATAHOLDER_NAME);
        // createRequestDataHolder never sets ap:requestID itself, so the value has to arrive
        // through the request's message headers merged into the request holder, or from an
        // override of that method. Without it no response can be attached.
        String requestId = (String) requestDh.getPropertyValue("ap:requestID");
        if (null == requestId) {
            throw new IllegalArgumentException(
                   errors.getTextStrict("req-id-missing"));
        }
        
        // Set response properties from the request
        // message ID
        response.setMessageId(request.getMessageId());

        // service info & operation
        response.setServiceName(request.getServiceName());
        response.setServiceNamespace(request.getServiceNamespace());
        response.setOperation(request.getOperation());
        response.setOperationNamespace(request.getOperationNamespace());
        
        // interaction IDs
        response.setInteractionId(request.getInteractionId());
        response.setClientInteractionId(request.getClientInteractionId());
        
        // detection mode
        response.setDetectionMode(request.getDetectionMode());
        
        // set the request path and the target url from the request
        response.setRequestPath(request.getRequestPath());
        response.setTargetURL(request.getTargetURL());

        // This runs only after every request value has been copied onto the response. The response
        // field is assigned last, so if the holder update throws, the context still reports the
        // earlier response.
        updateResponseDataHolder(response, requestId);

        // set the response
        this.response = response;
    }
    
    /**
     * Tests whether the message being wrapped by this context
     * should be collected.
     *
     * @return <code>true</code> if the message should be collected,
     *         <code>false</code> otherwise, and for a context of a response alone.
     */
    public boolean shouldCollectMessages() {
        return request != null && request.shouldCollectMessages();
    }
}
