// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * A pie of the data set's entries, clockwise from the top, each slice in its data-set colour
 * with its value and label written on it; optionally a hole (a donut) with a lighter ring around
 * it. The legend lists every slice. No animation, rotation or touch.
 */
public class PieChart extends Chart {
    private PieData mData;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private float mCenterTextSize = 12f;
    private boolean mRotationEnabled = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueFormatter mValueFormatter = new ValueFormatter();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Radius, in percent of the pie radius, of the lighter ring drawn around the hole. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    /** This pie has no centre text to set, so the switch and size are only kept. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    /** Kept for the callers; this pie never turns. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    @Override
    protected boolean hasData() {
        return mData != null && mData.getDataSet() != null && mData.getDataSet().getEntryCount() > 0;
    }

    @Override
    protected void collectLegend(List<Integer> colors, List<String> labels) {
        if (!hasData()) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            colors.add(set.getColor(i));
            labels.add(set.getEntries().get(i).getLabel());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            drawNoData(canvas);
            return;
        }
        PieDataSet set = mData.getDataSet();
        float legendHeight = drawLegend(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - legendHeight - top;
        float radius = Math.max(0f, Math.min(width, height) / 2f - dp(8));
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (PieEntry e : set.getEntries()) {
            total += Math.abs(e.getValue());
        }
        List<PieEntry> entries = set.getEntries();
        float[] sweeps = new float[entries.size()];
        float start = -90f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            sweeps[i] = total > 0f ? Math.abs(entries.get(i).getValue()) / total * 360f : 0f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweeps[i], true, mPaint);
            start += sweeps[i];
        }
        // The gap between slices: a line in the background colour along every slice edge.
        if (set.getSliceSpace() > 0f && entries.size() > 1) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getSliceSpace()));
            // The gap is painted white here, not left empty as in the library, so on another
            // background it shows as a white line.
            mPaint.setColor(Color.WHITE);
            start = -90f;
            for (float sweep : sweeps) {
                double a = Math.toRadians(start);
                canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * radius, cy + (float) Math.sin(a) * radius, mPaint);
                start += sweep;
            }
        }
        float holeRadius = 0f;
        if (mDrawHole) {
            holeRadius = radius * mHoleRadiusPercent / 100f;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setAlpha(255);
            canvas.drawCircle(cx, cy, holeRadius, mPaint);
        }

        // Value and label in the middle of each slice's ring.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dp(11));
        float textRadius = (radius + holeRadius) / 2f;
        start = -90f;
        for (int i = 0; i < entries.size(); i++) {
            if (sweeps[i] > 0f) {
                double a = Math.toRadians(start + sweeps[i] / 2f);
                float tx = cx + (float) Math.cos(a) * textRadius;
                float ty = cy + (float) Math.sin(a) * textRadius;
                // Everything is black here, unlike the library, whose slice labels default to
                // white and whose values take the data set's text colour.
                mPaint.setColor(Color.BLACK);
                String label = entries.get(i).getLabel();
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(mValueFormatter.getFormattedValue(entries.get(i).getValue()), tx, ty, mPaint);
                    ty += mPaint.getTextSize();
                }
                if (label != null) {
                    canvas.drawText(label, tx, ty, mPaint);
                }
            }
            start += sweeps[i];
        }
    }
}
