// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): a marker put on a BaiduMap by
// addOverlay, holding a copy of its MarkerOptions.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps the option values it was built with for good; the SDK's Marker, unlike this one, has
 * setters such as setPosition and setIcon.
 */
public final class Marker {
    private final BaiduMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final Bundle extraInfo;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.extraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Takes this marker off its map. */
    public void remove() {
        map.removeMarker(this);
    }
}
