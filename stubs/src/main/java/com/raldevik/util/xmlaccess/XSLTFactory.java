// Stand-in for the maker's transformer factory.
package com.raldevik.util.xmlaccess;

import javax.xml.transform.TransformerConfigurationException;

public final class XSLTFactory {
    private XSLTFactory() {
    }

    public static IdentityTransformer newIdentityTransformer() {
        try {
            return new IdentityTransformer();
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException("no JAXP transformer", e);
        }
    }
}
