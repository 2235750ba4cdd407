// Stand-in for the XML processing API's processing context: gives its model and name table.
package org.gxml.sa;

public interface GxProcessingContext<I, U, N extends I, A extends I, S, T, X> {
    GxModel<N, A, S, T> getModel();

    GxNameBridge<S> getNameBridge();
}
