// Stand-in for the map clustering utility's ClusterItem (mapapi.clusterutil.clustering), which is
// not published anywhere: one thing to place on the map.
package mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    /** The image the default renderer gives the item's marker. */
    BitmapDescriptor getBitmapDescriptor();
}
