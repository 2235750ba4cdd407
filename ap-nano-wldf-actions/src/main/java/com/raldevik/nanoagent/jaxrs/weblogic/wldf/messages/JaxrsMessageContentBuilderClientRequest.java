/*
 * Records an outgoing Jersey client request, using the request URI as the raw URI and the endpoint
 * URI as the path template. collect gathers path, matrix and query parameters, form fields and a
 * text body; the cookie hook stays a no-op and collect does not call collectHeaderParam. The body
 * is turned into text by running the client's own MessageBodyWriter into an in-memory buffer,
 * leaving the request entity object as it was.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.core.util.ReaderWriter;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;

public class JaxrsMessageContentBuilderClientRequest extends JaxrsMessageContentBuilderBase {
    /**
     * Writer lookup and writeTo both need an annotation array, and a client entity carries none.
     */
    protected static final Annotation[] EMPTY_ANNOTATIONS = new Annotation[0];
    private ClientRequest request;
    private Client client;

    public JaxrsMessageContentBuilderClientRequest(ClientRequest clientRequest, Client client, String endPointUri, boolean subOperation, Logger handlerLogger) {
        super(clientRequest.getURI().toString(), endPointUri, handlerLogger);
        this.request = clientRequest;
        this.client = client;
        this.isSubOperation = subOperation;
    }

    @Override
    public void collectFormParam() {
        Object entity = request.getEntity();
        // Only Form entities add form fields; collectEntityParam skips Form, so a form body is not
        // recorded twice.
        if (entity instanceof Form) {
            Form form = (Form)entity;
            addMultivaluedMap(form);
        }
    }

    @Override
    public void collectEntityParam() {
        Object entity = request.getEntity();
        if (entity == null) { return; }
        if (entity instanceof Form) { return; }
        MultivaluedMap<String, Object> headers = request.getHeaders();
        if (headers == null) { return; }
        Object contentType = headers.getFirst("Content-Type");
        MediaType mediaType;
        try {
            // Content-Type may be held as a MediaType object or as a string; an unparsable string
            // ends collection, and a missing one is rejected by needCollectEntity.
            mediaType = (contentType == null || contentType instanceof MediaType)
                    ? (MediaType)contentType : MediaType.valueOf(contentType.toString());
        } catch (IllegalArgumentException e) {
            return;
        }
        if (!needCollectEntity(mediaType)) { return; }

        Type entityType;
        // A GenericEntity is unwrapped so the writer sees its declared generic type together with
        // the class of the wrapped object.
        if (entity instanceof GenericEntity) {
            GenericEntity ge = (GenericEntity)entity;
            entityType = ge.getType();
            entity = ge.getEntity();
        } else {
            entityType = entity.getClass();
        }
        Class<?> entityClass = entity.getClass();

        MessageBodyWriter messageBodyWriter = client.getMessageBodyWorkers()
                .getMessageBodyWriter(entityClass, entityType, EMPTY_ANNOTATIONS, mediaType);

        // Stops when no writer fits or the writer produces binary output.
        if (!needCollectEntity(messageBodyWriter)) { return; }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            messageBodyWriter.writeTo(entity, entityClass, entityType,
                    EMPTY_ANNOTATIONS, mediaType, headers, outputStream);
            // Bytes are decoded with the charset taken from the media type; on any failure the
            // body is left null and the error is logged only at FINEST.
            entityContent = new String(outputStream.toByteArray(), ReaderWriter.getCharset(mediaType));
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Client Request - collect entity: convert HTTP body into string failed", e);
            }
            entityContent = null;
        }
    }

    @Override
    public void collectHeaderParam() {
        MultivaluedMap<String, Object> headParam = request.getHeaders();
        addMultivaluedObjectMap(headParam);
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
