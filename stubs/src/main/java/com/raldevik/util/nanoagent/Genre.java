// Stand-in for the maker's genre base: the id urn:com.raldevik.servicegenres:<short id>, its short id and scope.
package com.raldevik.util.nanoagent;

abstract class Genre {
    static final String PREFIX = "urn:com.raldevik.servicegenres:";

    private final String genreId;
    private final String shortGenreId;
    private final GenreApplicableTo appliesTo;

    Genre(String genreId, String shortGenreId, GenreApplicableTo appliesTo) {
        this.genreId = genreId;
        this.shortGenreId = shortGenreId;
        this.appliesTo = appliesTo;
    }

    public String getGenreId() {
        return genreId;
    }

    public String getShortGenreId() {
        return shortGenreId;
    }

    public String getName() {
        return shortGenreId;
    }

    public GenreApplicableTo getAppliesTo() {
        return appliesTo;
    }

    public String toString() {
        return genreId;
    }
}
