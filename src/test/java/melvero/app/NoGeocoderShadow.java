/*
 * Robolectric shadow for Geocoder whose two listener-based lookups report failure at once with a
 * fixed message, so code that asks for a geocode takes its error path instead of waiting.
 */
package melvero.app;

import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host device has no geocoding service: lookups fail at once with the IOException a device
 * without one gives, instead of waiting for a service that Robolectric does not run.
 */
@Implements(Geocoder.class)
public class NoGeocoderShadow {

    @Implementation
    protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        // onError runs on the calling thread before the call returns.
        listener.onError("Service not Available");
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
        listener.onError("Service not Available");
    }
}
