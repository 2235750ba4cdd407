// Stand-in for the maker's unique id: a random UUID in its text form.
package com.raldevik.util;

public class UUID {
    private final String id = java.util.UUID.randomUUID().toString();

    public String toString() {
        return id;
    }
}
