/*
 * Runs a list of preprocessors in list order against one shared context. Each preprocessor that
 * supports the context's endpoint genre is called; the rest are skipped and only logged at FINE.
 * The first one that returns false ends the loop and makes the result false, so later entries
 * never run. An empty list, or one where every supporting entry returns true, yields true.
 */
package com.raldevik.nanoagent.preprocessors;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.configuration.Flow;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PreprocessingUtils {
    private static final Logger logger = Trace.getLogger(Trace.FunctionalArea.PROCESSING);
    private PreprocessingUtils() {
    }

    public static boolean preprocess(PreprocessorContext preprocessorContext, List preprocessors, Flow flow) {
        for (Iterator iterator = preprocessors.iterator(); iterator.hasNext();) {
            // Every element must be an IMessagePreprocessor, or the cast throws
            // ClassCastException.
            IMessagePreprocessor messagePreprocessor = (IMessagePreprocessor) iterator.next();
            if (messagePreprocessor.supports(preprocessorContext.getEpGenre())) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, flow + " preprocessing using messageProcessor: " + messagePreprocessor.getClass().getName());
                }
                //If failed to preprocess then return false
                if (!messagePreprocessor.preprocess(preprocessorContext, flow)) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "messageProcessor: " + messagePreprocessor.getClass().getName() + " indicated " + flow + " should not continue");
                    }
                    // Returning here keeps any remaining preprocessors from seeing the context.
                    return false;
                }
            } else {
                //does not need to preprocess since does not support processing the epGenre
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, flow + " NOT preprocessed using messageProcessor: " + messagePreprocessor.getClass().getName() + " because it does not support " + preprocessorContext.getEpGenre());
                }
            }
        }
        return true;
    }
}
