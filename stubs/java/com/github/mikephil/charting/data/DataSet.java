// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with the colours they are drawn in. */
public abstract class DataSet<T extends Entry> {
    protected final List<T> mEntries;
    protected final String mLabel;
    protected int[] mColors = {Color.rgb(140, 234, 255)};
    protected boolean mDrawValues = true;

    protected DataSet(List<T> entries, String label) {
        mEntries = entries == null ? new ArrayList<T>() : entries;
        mLabel = label;
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors = new int[] {color};
    }

    /** Colours as ARGB values; entry i takes colour i modulo their number. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors.clone();
        }
    }

    public int getColor() {
        return mColors[0];
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /**
     * These bounds are found afresh on each call, unlike the library, which caches them until
     * notifyDataSetChanged.
     */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mEntries) min = Math.min(min, e.getY());
        // An empty set gives 0 here, not the library's Float.MAX_VALUE starting bounds.
        return mEntries.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mEntries) max = Math.max(max, e.getY());
        return mEntries.isEmpty() ? 0f : max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : mEntries) min = Math.min(min, e.getX());
        return mEntries.isEmpty() ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mEntries) max = Math.max(max, e.getX());
        return mEntries.isEmpty() ? 0f : max;
    }
}
