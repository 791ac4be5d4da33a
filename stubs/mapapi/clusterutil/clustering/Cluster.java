// Stand-in for the map clustering utility's Cluster (mapapi.clusterutil.clustering): items that
// lie close together at the current zoom.
package mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    /** The mean position of the items. */
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
