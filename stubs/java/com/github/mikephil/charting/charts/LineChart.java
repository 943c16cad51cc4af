// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A line through the entries of its data set, with y labels on the left (and on the right when
 * that axis is on) and x labels underneath drawn by its XAxisRenderer. The axes are worked out
 * again on every draw, so setting the renderer or the axis ranges after the data is fine.
 * No animation, gestures or zoom.
 */
public class LineChart extends Chart {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer;
    private LineData mData;
    private float mExtraBottomOffset = 0f;
    private float mExtraRightOffset = 0f;
    private boolean mAutoScaleMinMax = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter mEntryValueFormatter = new ValueFormatter();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTransformer);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightTransformer : mLeftTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setData(LineData data) {
        mData = data;
    }

    /** Extra room (dp) under the x labels. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /** Extra room (dp) right of the plot area. */
    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    /** Kept for the callers; this chart never zooms, so the y range is always the whole data. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    @Override
    protected boolean hasData() {
        return mData != null && mData.getDataSet() != null && mData.getDataSet().getEntryCount() > 0;
    }

    @Override
    protected void collectLegend(List<Integer> colors, List<String> labels) {
        // Only the single data set this stub reads gets a legend key, whereas MPAndroidChart gives
        // every data set in the chart data its own key.
        if (hasData()) {
            colors.add(mData.getDataSet().getColor());
            labels.add(mData.getDataSet().getLabel());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            drawNoData(canvas);
            return;
        }
        LineDataSet set = mData.getDataSet();
        mXAxis.calculate(set.getXMin(), set.getXMax(), 0f);
        float yMin = set.getYMin();
        float yMax = set.getYMax();
        float pad = Math.abs(yMax - yMin) * 0.1f;
        mAxisLeft.calculate(yMin - pad, yMax + pad, 1f);
        mAxisRight.calculate(yMin - pad, yMax + pad, 1f);

        float legendHeight = drawLegend(canvas);

        // The plot area leaves room for the y labels, the x label band and the extra offsets.
        float yTextSize = dp(mAxisLeft.getTextSize());
        mPaint.setTextSize(yTextSize);
        float leftRoom = mAxisLeft.isEnabled() ? widestLabel(mAxisLeft) + dp(8) : dp(8);
        float rightRoom = (mAxisRight.isEnabled() ? widestLabel(mAxisRight) + dp(8) : dp(8))
                + dp(mExtraRightOffset);
        float xTextSize = dp(mXAxis.getTextSize());
        float xBand = mXAxis.isEnabled() ? dp(mXAxis.getYOffset()) + xTextSize * 1.3f : 0f;
        float top = getPaddingTop() + yTextSize;
        float bottom = getHeight() - getPaddingBottom() - legendHeight - dp(mExtraBottomOffset) - xBand;
        mViewPortHandler.setContentRect(getPaddingLeft() + leftRoom, top,
                getWidth() - getPaddingRight() - rightRoom, bottom);
        mLeftTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mRightTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());

        drawYAxis(canvas, mAxisLeft, mLeftTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightTransformer, false);

        // The x axis line along the bottom of the plot area, then its labels under it.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(mViewPortHandler.contentLeft(), bottom, mViewPortHandler.contentRight(), bottom, mPaint);
        mXAxisRenderer.renderAxisLabels(canvas, bottom + dp(mXAxis.getYOffset()), xTextSize);

        drawLine(canvas, set);
    }

    private float widestLabel(YAxis axis) {
        float widest = 0f;
        for (float v : axis.computeLabelValues()) {
            widest = Math.max(widest, mPaint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return widest;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Transformer trans, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setTextSize(dp(axis.getTextSize()));
        for (float v : axis.computeLabelValues()) {
            float y = trans.getPixelY(v);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(axis.getTextColor());
            String text = axis.getValueFormatter().getFormattedValue(v);
            float baseline = y - (mPaint.ascent() + mPaint.descent()) / 2f;
            if (left) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, mViewPortHandler.contentLeft() - dp(4), baseline, mPaint);
            } else {
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, mViewPortHandler.contentRight() + dp(4), baseline, mPaint);
            }
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float px = mLeftTransformer.getPixelX(entries.get(i).getX());
            float py = mLeftTransformer.getPixelY(entries.get(i).getY());
            if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
        }
        if (set.isDrawFilledEnabled() && entries.size() > 1) {
            Path fill = new Path(path);
            fill.lineTo(mLeftTransformer.getPixelX(entries.get(entries.size() - 1).getX()), mViewPortHandler.contentBottom());
            fill.lineTo(mLeftTransformer.getPixelX(entries.get(0).getX()), mViewPortHandler.contentBottom());
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
            mPaint.setAlpha(255);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        canvas.drawPath(path, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dp(9));
        for (Entry e : entries) {
            float px = mLeftTransformer.getPixelX(e.getX());
            float py = mLeftTransformer.getPixelY(e.getY());
            float radius = set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0f;
            if (radius > 0f) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, mPaint);
            }
            // Here values are drawn for every entry whenever the set enables them, whereas
            // MPAndroidChart leaves out value text once the number of entries reaches the chart's
            // maximum visible count, 100 by default.
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(mEntryValueFormatter.getFormattedValue(e.getY()), px, py - radius - dp(3), mPaint);
            }
        }
    }
}
