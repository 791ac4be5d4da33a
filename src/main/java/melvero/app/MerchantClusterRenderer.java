/*
 * Draws merchant markers for the Baidu map cluster utility: each single marker gets a fixed
 * drawable icon and the merchant's business name as its title, and markers are grouped into a
 * cluster bubble only past seven items. The base renderer's onBeforeClusterItemRendered hook is
 * routed into renderItem, which then hands the options back to the base implementation.
 */
package melvero.app;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;

import mapapi.clusterutil.clustering.Cluster;
import mapapi.clusterutil.clustering.ClusterManager;
import mapapi.clusterutil.clustering.view.DefaultClusterRenderer;

class MerchantClusterRenderer extends DefaultClusterRenderer<MerchantMapFragment.MerchantMarker> {
    /**
     * Built once per renderer and shared by every single marker it draws.
     */
    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker);

    public MerchantClusterRenderer(Context context, BaiduMap map,
                            ClusterManager clusterManager) {
        super(context, map, clusterManager);
    }

    protected void renderItem(MerchantMapFragment.MerchantMarker item, MarkerOptions markerOptions) {
        markerOptions.icon(markerIcon);
        markerOptions.title(item.getBusinessName());
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Render as a cluster only when it holds more than 7 items.
        return cluster.getSize() > 7;
    }

    @Override
    protected void onBeforeClusterItemRendered(MerchantMapFragment.MerchantMarker item, MarkerOptions markerOptions) {
        renderItem(item,markerOptions);
    }


}
