// Stand-in for Google Maps (play-services-maps), which can't run under Robolectric: only what
// MerchantMap and AttendanceMap call, written from those callers.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * A marker on the map, made by GoogleMap.addMarker from its options. Changes are reported to the
 * map (onChange) so its plain view shows them.
 */
public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> onChange;
    private LatLng position;
    private boolean infoWindowShown;

    /** Called by GoogleMap.addMarker only. */
    public Marker(MarkerOptions options, Consumer<Marker> onChange) {
        this.options = options;
        this.onChange = onChange;
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.accept(this);
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    /** Shows this marker's info window (title and snippet); the map shows one at a time. */
    public void showInfoWindow() {
        // Even a hidden marker takes the window here; Google Maps ignores hidden ones.
        infoWindowShown = true;
        onChange.accept(this);
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onChange.accept(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
