// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x-axis labels of a LineChart: one per label value of the axis, each text made by
 * the axis's ValueFormatter and handed to drawLabel, which subclasses may override.
 */
public class XAxisRenderer {
    protected XAxis mXAxis;
    protected Transformer mTrans;
    /** Centred text in the axis's text size and colour. */
    protected Paint mAxisLabelPaint;

    /**
     * viewPortHandler is ignored here, so labels are never skipped for falling outside the content
     * area as in the library.
     */
    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Draws every label of the axis; top is the pixel row where the label band under the plot
     * area begins, textSizePx the label text size in pixels.
     */
    public void renderAxisLabels(Canvas c, float top, float textSizePx) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(textSizePx);
        MPPointF anchor = new MPPointF();
        for (float value : mXAxis.computeLabelValues()) {
            mAxisLabelPaint.setColor(mXAxis.getTextColor());
            String label = mXAxis.getValueFormatter().getFormattedValue(value);
            drawLabel(c, label, mTrans.getPixelX(value), top, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    /** Draws one label whose top edge is at y, centred on x, turned by angleDegrees around it. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor,
                             float angleDegrees) {
        // The anchor is ignored, and text always hangs centred below y instead of being placed by
        // the anchor as in the library.
        float baseline = y - mAxisLabelPaint.ascent();
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, baseline);
            c.drawText(formattedLabel, x, baseline, mAxisLabelPaint);
            c.restore();
        } else {
            c.drawText(formattedLabel, x, baseline, mAxisLabelPaint);
        }
    }
}
