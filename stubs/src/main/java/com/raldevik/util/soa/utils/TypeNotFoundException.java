// Stand-in for the maker's XML data-binding runtime: a schema type the registry does not know.
package com.raldevik.util.soa.utils;

public class TypeNotFoundException extends DeserializationException {
    public TypeNotFoundException(String message) {
        super(message);
    }
}
