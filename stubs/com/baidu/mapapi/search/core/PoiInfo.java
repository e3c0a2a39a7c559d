/** Stand-in for the Baidu search SDK's PoiInfo: one found place; the app reads its name. */
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String name;
}
