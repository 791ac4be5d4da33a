// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map): the base type of what
// BaiduMap.addOverlay takes. MarkerOptions is the only kind the app uses.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }
}
