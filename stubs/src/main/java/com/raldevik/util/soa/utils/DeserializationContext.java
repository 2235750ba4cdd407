// Stand-in for the maker's XML data-binding runtime: the state of one deserialization, passed down to nested objects.
package com.raldevik.util.soa.utils;

public class DeserializationContext {
}
