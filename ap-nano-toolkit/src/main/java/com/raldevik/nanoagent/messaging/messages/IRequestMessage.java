package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.nanoagent.measurements.BaseMeasurement;

/**
 * Request side of a message. In BasicRequestMessage the message id is non-null, and the start time
 * is fixed when the request is built. setWebMethod and setRequestPath reject null, while
 * setSoapAction ignores it. setOneway can only turn one-way on, never off. shouldCollectMessages
 * is true until recomputed from configuration, and shouldProcessOneWayResponse is false unless a
 * subclass changes it. User and session id come from DMS capture or setUserSession and may be
 * null.
 */
public interface IRequestMessage extends IMessage {

    /**
     * Get the web method defined in this message
     *
     * @return the web method defined in this message
     */
    WebMethod getWebMethod();


    /**
     * Get the application protocol associated with this message.
     * @return The application protocol associated with this message
     */
    String getApplicationProtocol();

    /**
     * Get the target protocol associated with this message.
     * @return The protocol associated with this message
     */
    String getTargetProtocol();

    /**
     * Gets the target being called.
     * @return the target being called
     */
    String getTargetURL();

     /**
     * Sets the target being called.
     * @param url the target being called
     */
    void setTargetURL(String url);

    /**
     * Gets the front end address the request was sent to.
     * @return the front end address the request was sent to
     */
    String getSentToURL();

    /**
     * Set the web method defined in this message
     *
     * @param method  the web method defined in this message
     */
    void setWebMethod(WebMethod method);

    /**
     * Get the SOAP action associated with this message.
     * @return The SOAP action associated with this message
     */
    String getSoapAction();

    /**
     * Set the SOAP action for this message.
     * @param action the SOAP action for this message
     */
    void setSoapAction(String action);

    /**
     * Get the request path documented in this message
     *
     * @return  the request path documented in this message
     */
    String getRequestPath();

    /**
     * Set the request path documented in this message
     *
     * @param request  the request path documented in this message
     */
    void setRequestPath(String request);

    /**
     * Get the request uri documented in this message
     *
     * @return the Request URI documented in this message
     */
    public String getRequestUri();

    /**
     * Get the client address documented in this message
     *
     * @return the client address documented in this message
     */
    String getClientAddress();

    /**
     * Get the start time
     *
     * @return the start time of this message
     */
    long getStartTime();

    /**
     * Called to set this request as a oneway. The messages service layer
     * handlers should call this method if the request is a oneway message.
     */
    void setOneway();

    /**
     * Called to get the userid of this request.
     */
    String getUserId();

    /**
     * Called to get the session id of this request.
     */
    String getSessionId();


    /**
     * Accesor for oneway request
     *
     * @return true if this request message is oneway, false otherwise.
     */
    boolean isOneway();

    /**
     * Accesor for request message's measurement
     * @return the latest measurement related to this request message
     */
    BaseMeasurement getMeasurement();


    /**
     * Mutator for request message's measurement
     * @param measurement the new or update measurement
     */
    void setMeasurement(BaseMeasurement measurement);

    /**
     * Get a flag whether nanoagent should collect messages for the request
     *
     * @return a flag whether nanoagent should collect messages
     */
    boolean shouldCollectMessages();

    /**
     * Get a flag whether nanoagent should process the oneway response
     *
     * @return a flag whether nanoagent should process the oneway response
     */
    boolean shouldProcessOneWayResponse();

}
