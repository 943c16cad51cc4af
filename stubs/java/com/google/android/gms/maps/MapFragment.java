// Stand-in for Google Maps (play-services-maps), which can't run under Robolectric: only what
// MerchantMap and AttendanceMap call, written from those callers.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A framework fragment (the callers look it up with getFragmentManager) showing a plain view
 * instead of map tiles: the word 地圖, the camera's centre and zoom, and one row per visible marker
 * (a bullet in the marker's hue and its title). Tapping a row is a marker click; the shown info
 * window is a white box under its row with title and snippet, and tapping it is an info window
 * click.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this::refresh);
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView cameraText;
    private LinearLayout markerList;

    public MapFragment() {
    }

    /** Hands the map to the callback on the main thread, once this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this here; Google Maps throws IllegalStateException off the main
        // thread.
        if (getView() != null) {
            handler.post(() -> callback.onMapReady(map));
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float dp = inflater.getContext().getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFD7E8CF);
        root.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));

        TextView title = new TextView(inflater.getContext());
        title.setText("地圖");
        title.setTextSize(24);
        title.setTextColor(0xFF33502A);
        root.addView(title);

        cameraText = new TextView(inflater.getContext());
        cameraText.setTextColor(0xFF33502A);
        root.addView(cameraText);

        ScrollView scroll = new ScrollView(inflater.getContext());
        markerList = new LinearLayout(inflater.getContext());
        markerList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(markerList);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        refresh();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            handler.post(() -> callback.onMapReady(map));
        }
        pending.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cameraText = null;
        markerList = null;
    }

    /** Shows the map's camera and markers again; nothing to do while there is no view. */
    private void refresh() {
        if (markerList == null) return;
        LatLng target = map.getCameraPosition().target;
        cameraText.setText(String.format(Locale.US, "中心 %.5f, %.5f　縮放 %.0f",
                target.latitude, target.longitude, map.getCameraPosition().zoom));
        markerList.removeAllViews();
        float dp = markerList.getResources().getDisplayMetrics().density;
        // Rows keep add order and ignore marker positions; Google Maps draws each marker at its
        // position.
        for (Marker marker : map.markers()) {
            if (!marker.isVisible()) continue;
            TextView row = new TextView(markerList.getContext());
            SpannableString text = new SpannableString("● " + (marker.getTitle() == null ? "" : marker.getTitle()));
            int colour = Color.HSVToColor(new float[] {marker.getIcon().getHue(), 1f, 0.8f});
            text.setSpan(new ForegroundColorSpan(colour), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            row.setText(text);
            row.setTextColor(Color.BLACK);
            row.setTextSize(16);
            row.setPadding(0, (int) (6 * dp), 0, (int) (6 * dp));
            row.setOnClickListener(v -> map.clickMarker(marker));
            markerList.addView(row);
            if (marker.isInfoWindowShown()) {
                TextView info = new TextView(markerList.getContext());
                String snippet = marker.getSnippet();
                info.setText(snippet == null ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
                info.setTextColor(Color.BLACK);
                info.setBackgroundColor(Color.WHITE);
                info.setPadding((int) (8 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
                info.setOnClickListener(v -> map.clickInfoWindow(marker));
                markerList.addView(info);
            }
        }
    }
}
