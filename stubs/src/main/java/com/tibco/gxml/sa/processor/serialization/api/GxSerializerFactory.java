// Stand-in for the XML processing API's serializer factory: the settings and serializer the project asks for.
package com.tibco.gxml.sa.processor.serialization.api;

import java.io.Writer;

import org.gxml.sa.GxSequenceHandler;

public interface GxSerializerFactory<I, U, N extends I, A extends I, S, T, X> {
    void setIndent(boolean indent);

    void setOmitXmlDeclaration(boolean omit);

    GxSequenceHandler<A, S, T> newSerializer(Writer out);
}
