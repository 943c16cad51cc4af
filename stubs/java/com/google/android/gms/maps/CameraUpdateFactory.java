// Stand-in for Google Maps (play-services-maps), which can't run under Robolectric: only what
// MerchantMap and AttendanceMap call, written from those callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Makes camera moves; no initialisation is needed. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Google Maps throws here before initialisation; this stub never does.
     */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
