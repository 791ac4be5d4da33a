// Stand-in for the Baidu map SDK's MapStatus and MapStatus.Builder (com.baidu.mapapi.map).
// Only a target and a zoom. A Builder value left unset (target null, zoom NaN) means "keep the
// map's current one" when the status is applied.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The SDK's MapStatus also carries rotation, overlook and visible bounds; this one has none of
 * them.
 */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** This status with the unset parts of next filled from it. */
    MapStatus updatedBy(MapStatus next) {
        return new MapStatus(next.target != null ? next.target : target,
                Float.isNaN(next.zoom) ? zoom : next.zoom);
    }

    @Override
    public String toString() {
        return "MapStatus(target=" + target + ", zoom=" + zoom + ")";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
