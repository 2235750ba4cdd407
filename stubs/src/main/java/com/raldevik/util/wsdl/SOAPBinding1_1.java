// Stand-in for the maker's SOAP 1.1 binding: the name of the SOAP application protocol.
package com.raldevik.util.wsdl;

public final class SOAPBinding1_1 {
    private SOAPBinding1_1() {
    }

    public static final String SOAP_APP_PROTOCOL_NAME = "SOAP";
}
