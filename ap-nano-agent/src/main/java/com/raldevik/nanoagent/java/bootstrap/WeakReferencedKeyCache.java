package com.raldevik.nanoagent.java.bootstrap;

import java.util.WeakHashMap;

/**
 * Keys are held weakly, so entries vanish once a key is otherwise unreachable; a value referring
 * to its key keeps it alive.
 */
public class WeakReferencedKeyCache {

    private final WeakHashMap<Object, Object> _cache = new WeakHashMap<Object, Object>();
    
     /**
     * Read an object from the cache for matching key
     * @param key  Matching key
     * @return      Object from the cache
     */
    public Object readFromCache(Object key) {
        // Every access locks the map.
        synchronized(_cache) {
            return _cache.get(key);
        }
    }
    
    /**
     * Save the object with specified key name in the cache
     * @param key   Save object with this key
     * @param value Object to cache
     * @return          Object previously cached with this key
     */
    public Object storeInCache(Object key, Object value) {
        synchronized(_cache) {
            return _cache.put(key, value);
        }
    }
}
