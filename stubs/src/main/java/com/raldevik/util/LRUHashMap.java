// Stand-in for the maker's bounded map: drops the least recently used entry past its maximum size.
package com.raldevik.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUHashMap extends LinkedHashMap {
    private final int maxEntries;

    public LRUHashMap(int initialCapacity, int maxEntries) {
        super(initialCapacity, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }
}
