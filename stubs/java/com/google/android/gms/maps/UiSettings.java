// Stand-in for Google Maps (play-services-maps), which can't run under Robolectric: only what
// MerchantMap and AttendanceMap call, written from those callers.
package com.google.android.gms.maps;

/** The map's control switches, kept as set. */
public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
