/*
 * Records an outgoing response from the Jersey container; the raw URI and template are empty, so
 * collect gathers only cookies and a text body. The body is produced by running the response's own
 * MessageBodyWriter, with its entity type, annotations and headers, into an in-memory buffer, so
 * the entity object that will be sent is left as it was.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.wldf.messages;

import com.sun.jersey.core.util.ReaderWriter;
import com.sun.jersey.spi.container.ContainerResponse;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.ext.MessageBodyWriter;

public class JaxrsMessageContentBuilderServerResponse extends JaxrsMessageContentBuilderBase {

    private ContainerResponse response;

    public JaxrsMessageContentBuilderServerResponse(ContainerResponse containerResponse, boolean subOperation, Logger handlerLogger) {
        super("", "", handlerLogger);
        this.response = containerResponse;
        this.isRequestMessage = false;
        this.isSubOperation = subOperation;
    }

    @Override
    public void collectEntityParam() {
        // A response without an entity has nothing to capture.
        if (response.getEntity() == null) { return; }
        MediaType contentType = response.getMediaType();
        if (!needCollectEntity(contentType)) { return; }

        Object entity = response.getEntity();
        Type entityType = response.getEntityType();
        Annotation[] annotations = response.getAnnotations();

        MessageBodyWriter messageBodyWriter = response.getMessageBodyWorkers()
                .getMessageBodyWriter(entity.getClass(), entityType, annotations, contentType);
        if (!needCollectEntity(messageBodyWriter)) { return; }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            messageBodyWriter.writeTo(entity, entity.getClass(),
                    entityType, annotations, contentType, response.getHttpHeaders(), out);
            // Bytes are decoded with the media type's charset; on any failure the body is left
            // null and the error is logged only at FINEST.
            entityContent = new String(out.toByteArray(), ReaderWriter.getCharset(contentType));
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Server Response - collect entity: convert entity object to string failed.", e);
            }
            entityContent = null;
        }
    }

    @Override
    public void collectHeaderParam() {
        // NewCookie values among the headers are stored by cookie name through
        // addMultivaluedObjectMap rather than under Set-Cookie.
        addMultivaluedObjectMap(response.getHttpHeaders());
    }

    @Override
    public void collectCookieParam() {
        List<Object> cookies = response.getHttpHeaders().get("Set-Cookie");
        if (cookies == null) { return; }
        for (Object object : cookies) {
            // Only NewCookie objects are read; Set-Cookie values held as plain strings are
            // skipped.
            if (!(object instanceof NewCookie)) {continue;}
            NewCookie cookie = (NewCookie)object;
            contentMap.put(cookie.getName(), cookie.getValue());
        }
    }

    @Override
    public void collect() {
        collectCookieParam();
        collectEntityParam();
    }
}
