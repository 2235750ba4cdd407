/*
 * Holds what is recorded about one intercepted request: web method, SOAP action, protocols, target
 * and path, client address, start time, oneway flag and an attached measurement. It builds on
 * BasicMessage, whose constructor captures the DMS context before this constructor requires a
 * message id and stamps the start time. Whether message bodies are collected is decided by the
 * static shouldCollectMessages, and setShouldCollectMessages stores that answer in
 * collectMessages. Because the decision reads mode, genre and requestPath, those fields need their
 * final values before setShouldCollectMessages is called.
 */
package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.filters.HostMapperMessageFilter;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.measurements.BaseMeasurement;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.Iterator;
import java.util.List;

public class BasicRequestMessage extends BasicMessage implements IRequestMessage {

    /**
     * Static, so shared by every instance; it is the answer used when no caller dependency info
     * exists, and toString also reports it.
     */
    public static boolean alwaysCollectClientMessages = false;

    protected WebMethod method;
    protected String soapAction;
    protected String applicationProtocol;
    protected String targetProtocol;
    protected String targetURL;
    protected String requestPath;
    protected String requestUri;
    protected String sentToURL;
    protected String clientAddress;
    protected long startTime;
    protected boolean reqIsOneway;
    protected boolean processOneWayResponse;
    protected BaseMeasurement measurement;

    /**
     * Starts true, so a request counts as collecting until setShouldCollectMessages stores a
     * different decision.
     */
    protected boolean collectMessages = true;

    protected BasicRequestMessage(EndpointGenre genre, String messageId) {
        this(genre, messageId, null);
    }

    /**
     * The superclass constructor runs first and already captures the DMS execution context, so a
     * null messageId is rejected only after that; startTime therefore marks construction time.
     */
    protected BasicRequestMessage(EndpointGenre genre, String messageId, InvocationInfo info) {
        super(genre, info);
        if (messageId == null){
            throw new IllegalArgumentException(
                    Utils.getTextNullParameter("messageId"));
        }
        this.messageId = messageId;
        this.startTime = ObjectUtil.currentTimeMillis();
        this.reqIsOneway = false;
        this.processOneWayResponse = false;

    }

    public WebMethod getWebMethod() {
        return method;
    }
    /**
     * Rejects null with IllegalArgumentException; the field itself is null until set here or
     * assigned by a subclass.
     */
    public void setWebMethod(WebMethod method) {
        if (null == method){
            throw new IllegalArgumentException(
                    Utils.getTextNullParameter("WebMethod"));
        }
        this.method = method;
    }

    public String getSoapAction() {
        return soapAction;
    }

    /**
     * A null action is ignored rather than stored, so an earlier SOAP action survives a later null
     * call.
     */
    public void setSoapAction(String action) {
        if (action != null){
            this.soapAction = action;
        }
    }

    public String getApplicationProtocol() {
        return applicationProtocol;
    }
    public void setApplicationProtocol(String appProtocol) {
        this.applicationProtocol = appProtocol;
    }

    public String getTargetProtocol() {
        return targetProtocol;
    }
    public void setTargetProtocol(String proto) {
        this.targetProtocol = proto;
    }

    public String getTargetURL() {
        return targetURL;
    }
    public void setTargetURL(String url) {
        this.targetURL = url;
    }

    public String getSentToURL() {
        return sentToURL;
    }

    public String getRequestPath() {
        return requestPath;
    }
    /**
     * requestPath feeds the collection decision, so it has to be set before
     * setShouldCollectMessages for the path to be checked.
     */
    public void setRequestPath(String path) {
        if (null == path){
            throw new IllegalArgumentException(Utils.getTextNullParameter("Request path"));
        }
        this.requestPath = path;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setOneway() {
        this.reqIsOneway = true;
    }

    public boolean isOneway() {
        return reqIsOneway;
    }

    public BaseMeasurement getMeasurement() {
        return measurement;
    }

    public void setMeasurement(BaseMeasurement m) {
        this.measurement = m;
    }

    public boolean shouldCollectMessages() {
        return collectMessages;
    }

    /**
     * Get a flag whether nanoagent should process the oneway response
     * @return a flag whether nanoagent should process the oneway response
     */
    public boolean shouldProcessOneWayResponse() {
        return processOneWayResponse;
    }

    /**
     * Convenience form that always runs the path through the host mapper filter.
     */
    protected void setShouldCollectMessages(AgentConfigurationBase agentConfig, CallerDependencyInfo cdi) {
        setShouldCollectMessages(agentConfig,cdi,true);
    }


    /**
     * In SERVER or CLIENT_SERVER mode the request path, optionally mapped by the first working
     * request-flow HostMapperMessageFilter, is checked against agentConfig, and a true ends the
     * search. Otherwise, or when that check is false, the caller's own config decides for the
     * caller's endpoint location, and with no caller info the static alwaysCollectClientMessages
     * flag is returned. Example: mode SERVER, agentConfig not collecting for the path, cdi null
     * and the flag false gives false.
     */
    public static boolean shouldCollectMessages(AgentConfigurationBase agentConfig, CallerDependencyInfo cdi,
                                                DetectionMode mode, EndpointGenre endpointGenre, String requestPath,
                                                boolean processUri) {
        boolean needCollectMessages;

        if (mode == DetectionMode.SERVER || mode == DetectionMode.CLIENT_SERVER) {
            String loc = requestPath;
            if(processUri){
                List filters = agentConfig.getFilters(Flow.REQUEST);
                for (Iterator it = filters.iterator(); it.hasNext(); ) {
                    IMessageFilter filter = (IMessageFilter) it.next();

                    // The break sits inside the try, so a mapper whose mapUrl throws is skipped
                    // and the loop goes on to the next filter with loc unchanged.
                    if(filter instanceof HostMapperMessageFilter){
                        try {
                            HostMapperMessageFilter hmmf = (HostMapperMessageFilter) filter;
                            loc = hmmf.mapUrl(loc, endpointGenre);
                            break;
                        } catch(Exception e) {     // ignore
                        }
                    }
                }

            }
            // With processUri false, requestPath is checked exactly as given.
            needCollectMessages = agentConfig.collectingMessagesFor(loc);
            if (needCollectMessages) {
                return true;
            }
        }
        // Reached in CLIENT mode or whenever the server-side check said no, so caller dependency
        // info can still turn collection on.
        if (cdi != null) {
            String loc = cdi.getEndpointLocation();
            AgentConfigurationBase targetConfig = (AgentConfigurationBase)cdi.getConfig();
            needCollectMessages = targetConfig.collectingMessagesFor(loc);
        } else {
            needCollectMessages = alwaysCollectClientMessages;
        }
        return needCollectMessages;
    }

    protected void setShouldCollectMessages(AgentConfigurationBase agentConfig, CallerDependencyInfo cdi, boolean processUri) {
        // Reads this message's current mode, genre and requestPath, so any later change to them is
        // not reflected in collectMessages.
        collectMessages = shouldCollectMessages(agentConfig, cdi, mode, genre, requestPath, processUri);
    }

    @Override
	public String toString() {
        // Extends the superclass description with request-only fields; the static flag is included
        // so a log line shows which fallback was in effect.
        return super.toString()
                + " ,alwaysCollectClientMessages: "+ alwaysCollectClientMessages
                + " ,soapAction: "+ soapAction
                + " ,applicationProtocol: "+ applicationProtocol
                + " ,targetProtocol: "+ targetProtocol
                + " ,targetURL: "+ targetURL
                + " ,requestPath: " +	requestPath
                + " ,requestUri: " + requestUri
                + " ,sentToURL: " +	sentToURL
                + " ,clientAddress: " + clientAddress
                + " ,reqIsOneway: "+ reqIsOneway
                + " ,processOneWayResponse: "+ processOneWayResponse;

    }

}
