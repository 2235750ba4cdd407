// Stand-in for the maker's XML data-binding runtime: namespace prefixes (preferred ones first) and which are declared.
package com.raldevik.util.soa.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NamespaceGenerator {
    private final Map preferred;
    private final Map<String, String> prefixes = new LinkedHashMap<String, String>();
    private final Set<String> declared = new HashSet<String>();

    public NamespaceGenerator() {
        this(Collections.emptyMap());
    }

    /** @param uriToPreferredPrefix namespace URI to the prefix it should get */
    public NamespaceGenerator(Map uriToPreferredPrefix) {
        preferred = uriToPreferredPrefix;
    }

    /** The prefix of uri, given on first use: the preferred one if free, else ns0, ns1, ... */
    public String getPrefix(String uri) {
        String prefix = prefixes.get(uri);
        if (prefix == null) {
            prefix = (String) preferred.get(uri);
            for (int i = prefixes.size(); prefix == null || prefixes.containsValue(prefix); i++)
                prefix = "ns" + i;
            prefixes.put(uri, prefix);
        }
        return prefix;
    }

    /** The namespaces that have a prefix but no declaration yet; they count as declared from now on. */
    List<String> takeUndeclared() {
        List<String> uris = new ArrayList<String>();
        for (String uri : prefixes.keySet())
            if (declared.add(uri))
                uris.add(uri);
        return uris;
    }
}
