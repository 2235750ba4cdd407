// Stand-in for the maker's WSDL service model: a service passed to a port-name lookup.
package com.raldevik.util.wsdl;

public class Service {
}
