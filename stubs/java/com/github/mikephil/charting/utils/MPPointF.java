// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.utils;

/** A label's anchor; drawLabel here always centres the label under its x, so it carries nothing. */
public class MPPointF {
}
