// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.components;

/** The row of colour keys under the chart (one per line data set, or one per pie slice). */
public class Legend extends ComponentBase {
    public Legend() {
        mTextSize = 11f;
    }
}
