// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.data;

/** What a LineChart shows: one line. */
public class LineData {
    private final LineDataSet mDataSet;

    public LineData(LineDataSet dataSet) {
        // This holds one set, unlike the library's LineData, which takes several.
        mDataSet = dataSet;
    }

    public LineDataSet getDataSet() {
        return mDataSet;
    }
}
