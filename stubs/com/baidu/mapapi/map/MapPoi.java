// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): the type of the point of
// interest passed to OnMapClickListener.onMapPoiClick. The stand-in map shows no points of
// interest, so it never passes one.
package com.baidu.mapapi.map;

/**
 * Unlike the SDK's MapPoi, this one has no name or position.
 */
public final class MapPoi {
    MapPoi() {
    }
}
