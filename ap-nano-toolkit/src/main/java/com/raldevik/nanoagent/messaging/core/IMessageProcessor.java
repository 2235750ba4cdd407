package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;

/**
 * A step in message handling with request, response and preprocessing hooks. Each hook reports the
 * resulting MessageProcessorState.
 */
public interface IMessageProcessor  {

    /**
     * Identifies this processor among others.
     */
    public int getId();

    /**
     * The state left by the most recent processing call.
     */
    public MessageProcessorState getState();

    /**
     * Methods to be implemented by all the message processors
     * The request message processing will occur in this.
     *
     * @param requestMsg the request message to process
     * @return the state of the processor
     */
    public MessageProcessorState processRequest(IRequestMessage requestMsg)  ;


    /**
     * Processes the response message.
     * @param responseMsg the response message to process
     * @return the state of the processor
     */
    public MessageProcessorState processResponse(IResponseMessage responseMsg) ;

    /**
     * Preprocesses a request.
     *
     * @param context the request context to preprocess
     * @return the state of the processor
     */
    public MessageProcessorState preprocessRequest(PreprocessorContext context) ;


    /**
     * Preprocesses a response.
     * @param context the context for pre-processing a response
     * @return the state of the processor
     */
    public MessageProcessorState preprocessResponse(PreprocessorContext context) ;

    /**
     * Whether this MessageProcessor requires request and response messages to be collected (or copied) for it.
     */
    public boolean shouldCollectMessages();

}
