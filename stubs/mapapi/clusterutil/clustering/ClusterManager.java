// Stand-in for the map clustering utility's ClusterManager (mapapi.clusterutil.clustering), which
// is not published anywhere. It holds the items, and on every finished map status change (it is
// registered as the map's OnMapStatusChangeListener) groups them on a grid of 100-pixel cells at
// the current zoom and hands the groups to its renderer, which replaces its markers on the map.
package mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mapapi.clusterutil.clustering.view.DefaultClusterRenderer;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener {
    /** Side of a grid cell in screen pixels; the map shows 256 * 2^zoom / 360 pixels per degree. */
    private static final double CELL_PIXELS = 100;

    private final BaiduMap map;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        if (this.renderer != null) this.renderer.onClustersChanged(Collections.<Cluster<T>>emptyList());
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Groups the items at the map's current zoom and has the renderer draw the groups. */
    public void cluster() {
        renderer.onClustersChanged(group(map.getMapStatus().zoom));
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        cluster();
    }

    private List<Cluster<T>> group(float zoom) {
        double cell = CELL_PIXELS * 360 / (256 * Math.pow(2, zoom));
        Map<String, GridCluster<T>> cells = new LinkedHashMap<String, GridCluster<T>>();
        for (T item : items) {
            LatLng p = item.getPosition();
            String key = (long) Math.floor(p.latitude / cell) + ":" + (long) Math.floor(p.longitude / cell);
            GridCluster<T> c = cells.get(key);
            if (c == null) {
                c = new GridCluster<T>();
                cells.put(key, c);
            }
            c.items.add(item);
        }
        return new ArrayList<Cluster<T>>(cells.values());
    }

    private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<T>();

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(items);
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
