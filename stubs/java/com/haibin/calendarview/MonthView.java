// Stand-in for haibin CalendarView (not served by any registry here): only what FacilityCalendar,
// HealthCalendar and MeiZuMonthView call, written from those callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The grid of one month: 6 weeks of 7 days from the Sunday on or before the 1st. Each cell is
 * painted through the three hooks: onDrawSelected (for the selected day; returning false leaves
 * out the mark and the text), onDrawScheme (for a marked day) and onDrawText. A tap on a cell
 * picks that day in the owning CalendarView. Subclasses need a (Context) constructor.
 */
public abstract class MonthView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    /** Where the day text's baseline sits below a cell's top edge to be centred in it. */
    protected float mTextBaseLine;

    protected Paint mSelectedPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();

    private CalendarView mOwner;
    private final Calendar[] mCells = new Calendar[42];

    public MonthView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        setUpText(mCurMonthTextPaint, 0xFF333333, 15 * density);
        setUpText(mOtherMonthTextPaint, 0xFFCCCCCC, 15 * density);
        setUpText(mCurDayTextPaint, 0xFFE65A5A, 15 * density);
        setUpText(mSchemeTextPaint, 0xFF333333, 15 * density);
        setUpText(mSelectTextPaint, 0xFF333333, 15 * density);
        setUpText(mCurMonthLunarTextPaint, 0xFF999999, 10 * density);
        setUpText(mOtherMonthLunarTextPaint, 0xFFDDDDDD, 10 * density);
        setUpText(mCurDayLunarTextPaint, 0xFFE65A5A, 10 * density);
        setUpText(mSelectedLunarTextPaint, 0xFF999999, 10 * density);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x8013ACF0);
        mItemHeight = (int) (52 * context.getResources().getDisplayMetrics().density);
    }

    private static void setUpText(Paint paint, int color, float size) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(size);
    }

    /** Paints the selection under a selected day; true lets the mark and the text follow. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    void setOwner(CalendarView owner) {
        mOwner = owner;
    }

    /** Lays out the given month; today, the marks and the selection come from the owner. */
    void setMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        java.util.Calendar today = java.util.Calendar.getInstance();
        for (int i = 0; i < mCells.length; i++) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            day.setCurrentDay(day.getYear() == today.get(java.util.Calendar.YEAR)
                    && day.getMonth() == today.get(java.util.Calendar.MONTH) + 1
                    && day.getDay() == today.get(java.util.Calendar.DAY_OF_MONTH));
            mCells[i] = day;
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(mItemHeight * 6, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h / 6;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOwner == null || mCells[0] == null || mItemWidth == 0) {
            return;
        }
        for (int i = 0; i < mCells.length; i++) {
            Calendar day = mCells[i];
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = mOwner.applyScheme(day);
            boolean isSelected = day.equals(mOwner.getSelectedCalendar());
            if (isSelected && !onDrawSelected(canvas, day, x, y, hasScheme)) {
                continue;
            }
            if (hasScheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOwner == null || mItemWidth == 0 || mItemHeight == 0 || mCells[0] == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int col = Math.min(6, Math.max(0, (int) (event.getX() / mItemWidth)));
                int row = Math.min(5, Math.max(0, (int) (event.getY() / mItemHeight)));
                performClick();
                mOwner.pick(mCells[row * 7 + col]);
                return true;
            default:
                return true;
        }
    }

    /** The month view used when a layout names none: a tinted box, a dot and the day number. */
    static class Plain extends MonthView {
        private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Plain(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawRect(x + 2, y + 2, x + mItemWidth - 2, y + mItemHeight - 2, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            mDotPaint.setColor(calendar.getSchemeColor() == 0 ? Color.RED : calendar.getSchemeColor());
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.85f, mItemHeight / 14f, mDotPaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            Paint paint = isSelected ? mSelectTextPaint
                    : calendar.isCurrentDay() ? mCurDayTextPaint
                    : !calendar.isCurrentMonth() ? mOtherMonthTextPaint
                    : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
        }
    }
}
