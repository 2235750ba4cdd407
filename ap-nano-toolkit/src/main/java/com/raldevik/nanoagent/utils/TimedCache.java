/*
 * Stores values in a HashMap, each wrapped with the time it was stored, and expires them lazily:
 * an entry older than the time-to-live is removed only when get reads it, so stale entries stay in
 * memory until they are read, overwritten or removed.
 */
package com.raldevik.nanoagent.utils;

import java.util.HashMap;

public class TimedCache {
    HashMap cache = new HashMap();
    long ttl = -1; // Time to live: milliseconds; if -1 the entries will never expire;

    public TimedCache(long ttl) {
        this.ttl = ttl;
    }

    /**
     * A null value deletes the key instead of being stored. The return value is the map's previous
     * entry, which is the CachedObject wrapper rather than the raw value.
     */
    public Object put(Object key, Object value) {
        if (value != null) {
            CachedObject cachedObject = new CachedObject(value);
            return cache.put(key, cachedObject);
        }
        return remove(key);
    }

    public Object get(Object key) {
        CachedObject cachedObject = (CachedObject) cache.get(key);
        if (cachedObject != null) {
            // Any ttl of zero or more enables expiry, and an expired entry is deleted here and
            // reported as absent.
            if(ttl > -1 && cachedObject.isExpired(ttl)) {
                remove(key);
                return null;
            }
            return cachedObject.getObject();
        }
        return null;
    }

    public Object remove(Object key) {
        return cache.remove(key);
    }

    class CachedObject {
        private Object object;
        private long timeStamp = System.currentTimeMillis();

        public CachedObject(Object object) {
            if (object == null) {
                throw new IllegalArgumentException("Object should not be null");
            }
            this.object = object;
        }

        public Object getObject() {
            return object;
        }

        /**
         * The comparison is strictly greater: with ttl 1000 and a timestamp of 5000, a check at
         * 6000 is not expired, but a check at 6001 is.
         */
        public boolean isExpired(long ttl) {
            return (System.currentTimeMillis() - timeStamp) > ttl;
        }

        /**
         * Equality and hashing go by the wrapped object, so the timestamp plays no part.
         */
        public int hashCode() {
            return object.hashCode();
        }

        public boolean equals(Object o) {
            if (o == null || (!(o instanceof CachedObject))) {
                return false;
            }
            CachedObject cachedObjectToCompare = (CachedObject) o;
            return object.equals(cachedObjectToCompare.getObject());
        }
    }
}
