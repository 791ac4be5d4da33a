// Stand-in for the map clustering utility's DefaultClusterRenderer
// (mapapi.clusterutil.clustering.view), which is not published anywhere. For each cluster it puts
// one marker on the map (a circle with the item count) where shouldRenderAsCluster says so, else
// one marker per item (the item's own image, then onBeforeClusterItemRendered). Each new set of
// clusters replaces the markers it put before; other markers on the map are left alone.
package mapapi.clusterutil.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mapapi.clusterutil.clustering.Cluster;
import mapapi.clusterutil.clustering.ClusterItem;
import mapapi.clusterutil.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Context context;
    private final BaiduMap map;
    private final List<Marker> markers = new ArrayList<Marker>();

    public DefaultClusterRenderer(Context context, BaiduMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
    }

    /** Whether a cluster gets one marker for all its items; by default when it holds more than one. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    /** Called before an item's marker is added; the options already hold its position and image. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Called by ClusterManager with the current clusters: replaces this renderer's markers. */
    public void onClustersChanged(Collection<? extends Cluster<T>> clusters) {
        for (Marker marker : markers) marker.remove();
        markers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions()
                        .position(cluster.getPosition())
                        .icon(clusterIcon(cluster.getSize()));
                markers.add(map.addOverlay(options));
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions()
                            .position(item.getPosition())
                            .icon(item.getBitmapDescriptor());
                    onBeforeClusterItemRendered(item, options);
                    markers.add(map.addOverlay(options));
                }
            }
        }
    }

    private BitmapDescriptor clusterIcon(int size) {
        float density = context.getResources().getDisplayMetrics().density;
        int side = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF3070D0);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(size), side / 2f, side / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
