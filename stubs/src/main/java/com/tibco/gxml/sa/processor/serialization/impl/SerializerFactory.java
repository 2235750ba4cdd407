// Stand-in for the XML processing API's serializer factory: hands out serializers that hold the writer they are given.
package com.tibco.gxml.sa.processor.serialization.impl;

import com.tibco.gxml.sa.processor.serialization.api.GxSerializerFactory;

import java.io.Writer;

import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.GxSequenceHandler;

public class SerializerFactory<I, U, N extends I, A extends I, S, T, X>
        implements GxSerializerFactory<I, U, N, A, S, T, X> {
    private final GxProcessingContext<I, U, N, A, S, T, X> context;
    private boolean indent;
    private boolean omitXmlDeclaration;

    public SerializerFactory(GxProcessingContext<I, U, N, A, S, T, X> context) {
        this.context = context;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    public void setOmitXmlDeclaration(boolean omit) {
        this.omitXmlDeclaration = omit;
    }

    /**
     * This stub ignores the indent and declaration settings, while the real factory applies them
     * to the serializers it makes.
     */
    public GxSequenceHandler<A, S, T> newSerializer(Writer out) {
        return new Serializer<A, S, T>(out);
    }

    /** The model streams a node's markup into getWriter(). */
    public static class Serializer<A, S, T> implements GxSequenceHandler<A, S, T> {
        private final Writer out;

        public Serializer(Writer out) {
            this.out = out;
        }

        public Writer getWriter() {
            return out;
        }

        public void startDocument(String documentURI) {
        }

        public void endDocument() {
        }
    }
}
