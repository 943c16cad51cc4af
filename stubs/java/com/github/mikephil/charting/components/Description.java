// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.components;

/** The chart's description text; the callers only switch it off, so it carries no text. */
public class Description extends ComponentBase {
}
