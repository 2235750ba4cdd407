/*
 * Records an incoming Jersey client response; the raw URI and template are empty, so collect
 * gathers only cookies and a text body. The body is captured by buffering the entity, reading it
 * as a string and resetting the stream, so the caller can still read it from the start afterward.
 * When buffering fails, the entity stream is replaced with a JaxrsFaultStream, so the caller's
 * next read reports the failure.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.util.ReaderWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.NewCookie;

public class JaxrsMessageContentBuilderClientResponse extends JaxrsMessageContentBuilderBase {

    private ClientResponse response;

    public JaxrsMessageContentBuilderClientResponse(ClientResponse clientResponse, boolean subOperation, Logger handlerLogger) {
        super("", "", handlerLogger);
        this.response = clientResponse;
        this.isRequestMessage = false;
        this.isSubOperation = subOperation;
    }

    /**
     * Returns -1 when Content-Length is missing or not a number, for example "abc".
     */
    private int getContentLength() {
        String lengthStr = response.getHeaders().getFirst("Content-Length");
        if (lengthStr == null || lengthStr.isEmpty()) { return -1; }
        try {
            return Integer.parseInt(lengthStr);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void collectEntityParam() {
        if (!needCollectEntity(response.getType())) { return; }

        // Only an explicit zero length skips the body; an unknown length (-1) still tries to read
        // it.
        if (getContentLength() == 0) { return; }

        try {
            response.bufferEntity();
        } catch (Exception exception) {
            // The underlying cause is preferred when present, so the caller's read fails with the
            // real error rather than its wrapper.
            response.setEntityInputStream(new JaxrsFaultStream(
                    exception.getCause() == null ? exception : exception.getCause()));
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Client Response - collect entity: call bufferEntity() failed", exception);
            }
            return;
        }

        InputStream entity = response.getEntityInputStream();
        try {
            entityContent = ReaderWriter.readFromAsString(entity, response.getType());
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Client Response - collect entity: covert stream to string failed", e);
            }
        } finally {
            try {
                // Rewinds the buffered stream so the caller reads the full body; if rewinding
                // fails the captured text is dropped.
                entity.reset();
            } catch (IOException e) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Client Response - collect entity: reset stream failed", e);
                }
                entityContent = null;
            }
        }
    }

    @Override
    public void collectHeaderParam() {
        // Repeated header values are joined with ';' under the header name.
        addMultivaluedMap(response.getHeaders());
    }

    @Override
    public void collectCookieParam() {
        List<NewCookie> cookie = response.getCookies();
        for (NewCookie newCookie : cookie) {
            // Each cookie is stored by name and overwrites any entry already under that name.
            contentMap.put(newCookie.getName(), newCookie.getValue());
        }
    }

    @Override
    public void collect() {
        collectCookieParam();
        collectEntityParam();
    }
}
