// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.utils;

/**
 * Maps values to pixels of the plot area for one axis pair. A range of zero width (a single
 * point) maps to the middle of the area.
 */
public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mXMax, mYMin, mYMax;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXMax = xMax;
        mYMin = yMin;
        mYMax = yMax;
    }

    public float getPixelX(float x) {
        float left = mViewPortHandler.contentLeft();
        float width = mViewPortHandler.contentWidth();
        if (mXMax <= mXMin) {
            return left + width / 2f;
        }
        return left + (x - mXMin) / (mXMax - mXMin) * width;
    }

    public float getPixelY(float y) {
        float bottom = mViewPortHandler.contentBottom();
        float height = mViewPortHandler.contentHeight();
        if (mYMax <= mYMin) {
            return bottom - height / 2f;
        }
        return bottom - (y - mYMin) / (mYMax - mYMin) * height;
    }
}
