// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range (fixed by the caller or taken from the data), labels and their formatter. */
public abstract class AxisBase extends ComponentBase {
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mGranularity = 0f;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected ValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    /** count labels; with force they are spread evenly from minimum to maximum, both included. */
    public void setLabelCount(int count, boolean force) {
        // This allows one label and has no upper limit, unlike the library, which keeps the count
        // between 2 and 25.
        mLabelCount = Math.max(1, count);
        mForceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter();
        }
        return mValueFormatter;
    }

    /** Sets the range from the data unless the caller fixed it; an empty range is widened. */
    public void calculate(float dataMin, float dataMax, float emptyRangeSpace) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max < min) {
            max = min;
        }
        if (max == min && emptyRangeSpace > 0f) {
            if (!mCustomAxisMax) max = max + emptyRangeSpace;
            if (!mCustomAxisMin) min = min - emptyRangeSpace;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /**
     * The values that get a label: evenly spread when forced, otherwise steps of at least the
     * granularity starting at the first multiple of the step inside the range.
     */
    public float[] computeLabelValues() {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        float range = max - min;
        if (range <= 0f || mLabelCount == 1) {
            return new float[] {min};
        }
        if (mForceLabels) {
            float[] values = new float[mLabelCount];
            float step = range / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = min + step * i;
            }
            return values;
        }
        // The step is used as divided, unlike the library, which rounds the interval to a
        // significant value.
        float step = range / (mLabelCount - 1);
        if (mGranularity > 0f && step < mGranularity) {
            step = mGranularity;
        }
        float first = (float) (Math.ceil(min / step) * step);
        int n = 0;
        for (float v = first; v <= max + step * 0.001f; v += step) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = first + step * i;
        }
        return values;
    }
}
