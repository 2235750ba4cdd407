// Stand-in for the maker's genre scope: whether a genre names a service or an endpoint.
package com.raldevik.util.nanoagent;

public final class GenreApplicableTo {
    public static final GenreApplicableTo SERVICE = new GenreApplicableTo("SERVICE");
    public static final GenreApplicableTo ENDPOINT = new GenreApplicableTo("ENDPOINT");

    private final String name;

    private GenreApplicableTo(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
