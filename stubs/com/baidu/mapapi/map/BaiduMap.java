// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), whose real map is drawn by
// native code. This one keeps the markers and the current status, and passes taps and status
// changes to the app's listeners; its MapView draws a plain background with the marker images.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean loaded;
    private MapView view;

    BaiduMap() {
    }

    void setView(MapView view) {
        this.view = view;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        // Already laid out: the callback still comes once, on the next turn of the main loop.
        if (loaded && callback != null && view != null) {
            final OnMapLoadedCallback c = callback;
            view.post(new Runnable() {
                @Override
                public void run() {
                    c.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** The stand-in draws no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Applies the update's status at once (no animation): parts the update leaves unset keep
     * their current value. The status-change listener hears start, change and finish.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null) return;
        MapStatus next = status.updatedBy(update.status);
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) listener.onMapStatusChangeStart(status);
        status = next;
        if (listener != null) {
            listener.onMapStatusChange(next);
            listener.onMapStatusChangeFinish(next);
        }
        redraw();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Puts a marker on the map. MarkerOptions is the only kind of OverlayOptions there is. */
    public Marker addOverlay(OverlayOptions options) {
        // Only MarkerOptions gets through this cast; any other OverlayOptions throws
        // ClassCastException here, while the SDK's BaiduMap also draws polylines, circles and
        // other overlays.
        Marker marker = new Marker(this, (MarkerOptions) options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        redraw();
    }

    /** Stand-in only: the markers on the map, oldest first (a copy). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    void removeMarker(Marker marker) {
        if (markers.remove(marker)) redraw();
    }

    /** Called by MapView after its first layout. */
    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }

    /** Called by MapView for a tap: the topmost marker under it, else the map itself. */
    void onTap(float x, float y) {
        Marker hit = view == null ? null : view.markerAt(markers, x, y);
        if (hit != null) {
            // The listener's boolean result is ignored, and onMapPoiClick is never called.
            if (markerClickListener != null) markerClickListener.onMarkerClick(hit);
        } else if (mapClickListener != null && view != null) {
            mapClickListener.onMapClick(view.fromScreen(x, y));
        }
    }

    private void redraw() {
        if (view != null) view.invalidate();
    }
}
