/** Stand-in for the Baidu search SDK's SearchResult: base of the route results, carrying an error code. */
package com.baidu.mapapi.search.core;

public class SearchResult {

    /** Stand-in for the search error codes the app checks, plus the one this stand-in reports. */
    public enum ERRORNO {
        NO_ERROR,
        AMBIGUOUS_ROURE_ADDR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
