/*
 * Records an incoming request inside the Jersey container, using the request URI as the raw URI
 * and the endpoint URI as the path template. collect gathers path, matrix, query, cookie and form
 * parameters and then the body, in that order. The body is copied fully into memory and the
 * request's entity stream is replaced by a rewound copy, so the resource method still receives the
 * whole body.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages;

import com.sun.jersey.api.representation.Form;
import com.sun.jersey.core.util.ReaderWriter;
import com.sun.jersey.spi.container.ContainerRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

public class JaxrsMessageContentBuilderServerRequest extends JaxrsMessageContentBuilderBase {

    private ContainerRequest request;

    public JaxrsMessageContentBuilderServerRequest(ContainerRequest serverRequest, String endPointUri, boolean subOperation, Logger handlerLogger) {
        super(serverRequest.getRequestUri().toString(), endPointUri, handlerLogger);
        this.request = serverRequest;
        this.isSubOperation = subOperation;
    }

    /**
     * Returns -1 when Content-Length is missing or not a number.
     */
    private int getContentLength() {
        String lengthStr = request.getHeaderValue("Content-Length");
        if (lengthStr == null || lengthStr.isEmpty()) { return -1; }
        try {
            return Integer.parseInt(lengthStr);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void collectEntityParam() {
        if (!needCollectEntity(request.getMediaType())) { return; }

        // Unlike the client response, an unknown length (-1) also skips the body; only a positive
        // declared length is read.
        if (getContentLength() <= 0) { return; }

        ByteArrayInputStream inputStream;
        try {
            InputStream entity = request.getEntityInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ReaderWriter.writeTo(entity, baos);
            inputStream = new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            // When copying fails, the request gets a stream that rethrows the error, so the
            // resource fails on read instead of seeing a partly consumed body.
            request.setEntityInputStream(new JaxrsFaultStream(e));
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Server Request - collect entity: clone entity stream failed", e);
            }
            return;
        }

        try {
            entityContent = ReaderWriter.readFromAsString(inputStream, request.getMediaType());
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Server Request - collect entity: convert stream into string failed", e);
            }
            // A decode failure stores an empty string, which buildMessageContent treats as no
            // body.
            entityContent = "";
        }

        // readFromAsString consumed the copy, so it is rewound before being installed as the
        // request's new entity stream.
        inputStream.reset();
        request.setEntityInputStream(inputStream);
    }

    @Override
    public void collectFormParam() {
        Form form = request.getFormParameters();
        addMultivaluedMap(form);
    }

    @Override
    public void collectHeaderParam() {
        MultivaluedMap<String, String> headParamMap = request.getRequestHeaders();
        for (String key : headParamMap.keySet()) {
            // The Cookie header is skipped, matched case-insensitively, because cookies are
            // collected by name in collectCookieParam.
            if (key.compareToIgnoreCase("cookie") == 0) { continue; }
            addMultivaluedKey(key, headParamMap.get(key));
        }
    }

    @Override
    public void collectCookieParam() {
        MultivaluedMap<String, String> cookieParam = request.getCookieNameValueMap();
        addMultivaluedMap(cookieParam);
    }

    @Override
    public void collect() {
        collectPathParam();
        collectMatrixParam();
        collectQueryParam();
        collectCookieParam();
        collectFormParam();
        collectEntityParam();
    }
}
