// Stand-in for Google Maps (play-services-maps), which can't run under Robolectric: only what
// MerchantMap and AttendanceMap call, written from those callers.
package com.google.android.gms.maps.model;

/** A marker picture; here only the hue of a default marker. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The hue in degrees (0 to 360), which the stand-in map colours the marker's bullet with. */
    public float getHue() {
        // Google Maps' BitmapDescriptor has no such getter.
        return hue;
    }
}
