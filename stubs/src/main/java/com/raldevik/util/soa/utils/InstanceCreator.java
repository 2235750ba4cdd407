// Stand-in for the maker's XML data-binding runtime: creates the data class registered for an interface.
package com.raldevik.util.soa.utils;

import java.util.Map;

public interface InstanceCreator {
    Object newInstance(Class intf) throws DeserializationException;

    Object newInstance(Class intf, Map values) throws DeserializationException;
}
