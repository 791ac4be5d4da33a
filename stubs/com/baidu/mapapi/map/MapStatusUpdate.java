// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): carries the status
// BaiduMap.animateMapStatus applies (possibly null, which changes nothing).
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
