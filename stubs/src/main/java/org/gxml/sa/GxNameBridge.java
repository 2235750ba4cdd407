// Stand-in for the XML processing API's name table: turns strings into the model's name symbols.
package org.gxml.sa;

public interface GxNameBridge<S> {
    S symbolize(String name);
}
