// Stand-in for Google Maps (play-services-maps), which can't run under Robolectric: only what
// MerchantMap and AttendanceMap call, written from those callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move made by CameraUpdateFactory: the target and the zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
