// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.components;

/** The horizontal axis of a LineChart; its labels are drawn under the plot area. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    protected float mLabelRotationAngle = 0f;
    private boolean mCenterAxisLabels = false;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    public void setCenterAxisLabels(boolean center) {
        // This is only stored, and labels are never centred here, unlike the library.
        mCenterAxisLabels = center;
    }
}
