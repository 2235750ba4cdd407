package com.raldevik.nanoagent.preprocessors;

import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.util.nanoagent.EndpointGenre;

/**
 * PreprocessingUtils.preprocess runs these in list order. It skips any whose supports() is false
 * and stops at the first preprocess() that returns false.
 */
public interface IMessagePreprocessor {
    /**
     * Allows this preprocessor to indicate if it supports an endpoint type
     *
     * @param endpointGenre the type of endpoint
     * @return true if IMessageProcessor supports preprocessing of this type of endpoint
     */
    boolean supports(EndpointGenre endpointGenre);

    /**
     * Causes this preprocessor to analyze the provided context and build up any additioninfo necessary
     * for discovery or prepare to handle the
     * request if this context is part of a request
     *
     *
     * @param context the prepprocessor context to analyze
     * @param flow the flow being processed
     * @return true if this request/message should continue to be processed, false if proessing of this message
     * should stop.
     */
    boolean preprocess(PreprocessorContext context, Flow flow);


    /**
     * Returns true if this preprocessor should be last in the list of any IMessagePreprocessor chain, false otherwise.
     * @return true if this preprocessor should be last in the list of any IMessagePreprocessor chain, false otherwise.
     */
    boolean shouldBeLastInChain();
}
