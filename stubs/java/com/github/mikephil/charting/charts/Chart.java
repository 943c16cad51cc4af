// Stand-in for MPAndroidChart (not served by any registry here): only what EnergyTrends and
// EnergyAnalyze call, written from those callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

import java.util.ArrayList;
import java.util.List;

/**
 * What both charts share: the description, the legend drawn along the bottom edge, and a plain
 * "no data" text until data is set. Sizes given by callers are in dp.
 */
public abstract class Chart extends View {
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    private boolean mTouchEnabled = true;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        // In this stub the flag is only stored and nothing reads it, unlike MPAndroidChart, where
        // turning touch off stops the chart's gestures.
        mTouchEnabled = enabled;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected abstract boolean hasData();

    /** The legend's keys: colours and labels, in order. */
    protected abstract void collectLegend(List<Integer> colors, List<String> labels);

    /** Draws the legend at the bottom and returns the height it took (0 when disabled or empty). */
    protected float drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return 0f;
        }
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        collectLegend(colors, labels);
        if (labels.isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setStyle(Paint.Style.FILL);
        float form = mTextPaint.getTextSize();
        float gap = dp(6);
        float lineHeight = form + dp(4);
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // First pass: which row each key falls on.
        int[] row = new int[labels.size()];
        float x = 0f;
        int rows = 1;
        for (int i = 0; i < labels.size(); i++) {
            float w = form + gap / 2 + mTextPaint.measureText(labels.get(i) == null ? "" : labels.get(i));
            if (x > 0f && x + w > maxWidth) {
                rows++;
                x = 0f;
            }
            row[i] = rows - 1;
            x += w + gap;
        }
        float height = rows * lineHeight + dp(4);
        float top = getHeight() - getPaddingBottom() - height;
        x = getPaddingLeft();
        int currentRow = 0;
        for (int i = 0; i < labels.size(); i++) {
            if (row[i] != currentRow) {
                currentRow = row[i];
                x = getPaddingLeft();
            }
            String label = labels.get(i) == null ? "" : labels.get(i);
            float y = top + currentRow * lineHeight + dp(2);
            mTextPaint.setColor(colors.get(i));
            canvas.drawRect(x, y, x + form, y + form, mTextPaint);
            mTextPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x + form + gap / 2, y + form - mTextPaint.descent() / 2, mTextPaint);
            x += form + gap / 2 + mTextPaint.measureText(label) + gap;
        }
        return height;
    }

    protected void drawNoData(Canvas canvas) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(12));
        mTextPaint.setColor(Color.rgb(247, 189, 51));
        canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
    }
}
