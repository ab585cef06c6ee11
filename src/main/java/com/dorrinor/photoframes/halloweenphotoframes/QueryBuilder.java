package com.dorrinor.photoframes.halloweenphotoframes;

/**
 * Builds the query string that the downloadable-fonts provider takes for a font family, for
 * example "name=Lobster".
 */
public class QueryBuilder {
    private final String familyName;

    public QueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return "name=" + familyName;
    }
}
