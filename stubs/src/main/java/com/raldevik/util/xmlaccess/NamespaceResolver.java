// Stand-in for the maker's namespace table: prefix to URI mappings.
package com.raldevik.util.xmlaccess;

import java.util.Iterator;
import java.util.Map;

public class NamespaceResolver {
    private final Map<String, String> mappings;

    public NamespaceResolver(Map<String, String> mappings) {
        this.mappings = mappings;
    }

    /** Map.Entry items, prefix to URI. */
    public Iterator getMappings() {
        return mappings.entrySet().iterator();
    }
}
