// Stand-in for the Baidu map SDK's SupportMapFragment (com.baidu.mapapi.map): a support-v4
// Fragment whose view is a MapView (a FrameLayout, so subclasses may add views over it).
// getBaiduMap works before the view exists.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final BaiduMap map = new BaiduMap();
    private MapView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity(), map);
        return mapView;
    }

    public BaiduMap getBaiduMap() {
        return map;
    }

    /** Stand-in only: the view made by onCreateView, or null before it. */
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }
}
