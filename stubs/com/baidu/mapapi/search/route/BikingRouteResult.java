/** Stand-in for the Baidu search SDK's BikingRouteResult: only named by the app's listeners; this stand-in never produces one. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {

    BikingRouteResult(ERRORNO error) {
        super(error);
    }
}
