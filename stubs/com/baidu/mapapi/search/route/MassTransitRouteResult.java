/** Stand-in for the Baidu search SDK's MassTransitRouteResult: only named by the app's listeners; this stand-in never produces one. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {

    MassTransitRouteResult(ERRORNO error) {
        super(error);
    }
}
