// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.components;

/** A vertical axis of a LineChart, on the left or on the right of the plot area. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }
}
