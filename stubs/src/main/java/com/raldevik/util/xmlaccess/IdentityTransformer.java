// Stand-in for the maker's identity transformer: writes nodes out unchanged.
package com.raldevik.util.xmlaccess;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

public class IdentityTransformer extends XSLTTransformer {
    IdentityTransformer() throws TransformerConfigurationException {
        super(TransformerFactory.newInstance().newTransformer());
    }
}
