package com.raldevik.nanoagent.filters;

import com.raldevik.nanoagent.messaging.core.DataHolder;

/**
 *
 * Interface which is implemented to allow a messageholder to pass through the Service Agent
 * and allow the filters order to determine what data is sent to the endpoint.
 */
public interface IMessageFilter {

    /**
     * Base method of the IMessageFilter.
     *
     * @param data The incoming data holder.
     *
     * @return boolean TRUE: to continue processing. FALSE: to stop processing.
     *
     * @throws FilterException If something goes wrong.
     *
     * @see com.raldevik.nanoagent.messaging.core.DataHolder
     */
    boolean process(final DataHolder data) throws FilterException;

}
