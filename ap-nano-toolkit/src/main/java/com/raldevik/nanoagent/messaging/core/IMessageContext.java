package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;

/**
 * Per-exchange state passed to converters and processors: the request and response messages and
 * the DataHolders built from them.
 */
public interface IMessageContext
{
    /**
     * Given a label, returns a DataHolder from the MessageContext. Currently this is
     * “request” and “exchange” that may be added while processing the request message. However,
     * MessageProcessors can choose to query the multiple dataHolders from the context.
     *
     * @param label the label, defined in MessageConstants, to identify the dataHolder.
     * @return the DataHolder with the requested label, populated with the properties from the datasource being
     * used on the request path. If the DataHolder with the label is not found the DataHolder with messageType
     * of request is returned.
     */
    public DataHolder getDataHolder(String label);

    /**
     * @return returns the IRequestMessage for this message exchange.
     */
    public IRequestMessage getRequestMessage();

    /**
     * @return returns the IResponseMessage for this message exchange.
     */
    public IResponseMessage getResponseMessage();

    /**
     * Returns a dataholder  containing both the request and response message in a
     * single dataholder. The request/response  in this dataholder has been already packed
     * to single document using the packagers
     *
     * @return returns the single dataholder containing data for request/reply
     */
    public DataHolder getExchange();

    /**
     * Attaches the response to this exchange so that getResponseMessage and the exchange holder
     * can use it.
     */
    public void setResponseMessage(IResponseMessage responseMessage);

    /**
     * Whether the context, and by extension the processors processing messages within the context,
     * should preserve the original messages in the context
     */
    public boolean shouldCollectMessages();
}
