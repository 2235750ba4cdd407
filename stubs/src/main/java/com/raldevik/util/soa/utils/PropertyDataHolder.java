// Stand-in for the maker's XML data-binding runtime: carries primitive and converted property values.
package com.raldevik.util.soa.utils;

public class PropertyDataHolder {
    public Object objectValue;
    public long longValue;
    public boolean booleanValue;
}
