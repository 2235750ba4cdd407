// Stand-in for the maker's prefix table used to resolve XPath prefixes.
package com.raldevik.util.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class Namespace implements NamespaceContext {
    private final Map<String, String> uris = new HashMap<String, String>();

    public void add(String prefix, String uri) {
        uris.put(prefix, uri);
    }

    /**
     * An unbound null prefix or xmlns gives the empty URI; NamespaceContext requires
     * IllegalArgumentException and the xmlns namespace.
     */
    public String getNamespaceURI(String prefix) {
        String uri = uris.get(prefix);
        return uri != null ? uri : XMLConstants.XML_NS_PREFIX.equals(prefix) ? XMLConstants.XML_NS_URI : XMLConstants.NULL_NS_URI;
    }

    public String getPrefix(String uri) {
        Iterator prefixes = getPrefixes(uri);
        return prefixes.hasNext() ? (String) prefixes.next() : null;
    }

    public Iterator getPrefixes(String uri) {
        List<String> prefixes = new ArrayList<String>();
        for (Map.Entry<String, String> e : uris.entrySet())
            if (e.getValue().equals(uri))
                prefixes.add(e.getKey());
        return prefixes.iterator();
    }
}
