package com.raldevik.nanoagent.extensions;

/**
 * Root interface for all extensions. It also defines some base extension types.
 *
 */
public interface IExtension {
    /**
     * Name of a base extension type, written in its prefixed tns: form.
     */
    String SOAP_ACTION_EXTENSION = "tns:SoapActionExtension";

}
