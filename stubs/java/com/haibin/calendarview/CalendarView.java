// Stand-in for haibin CalendarView (not served by any registry here): only what FacilityCalendar,
// HealthCalendar and MeiZuMonthView call, written from those callers.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar: a title with buttons for the month before and after, a row of weekday
 * names and a MonthView grid. It starts on today's month with today selected. A tapped day
 * becomes the selection (a day of the next or previous month also turns to that month) and is
 * reported to the OnCalendarSelectListener with isClick true; setting the listener reports
 * nothing. Days given to addSchemeDate are marked.
 *
 * The grid's class can be named in a layout with the attribute month_view (the app declares it),
 * e.g. app:month_view="com.ixnevan.MeiZuMonthView"; it needs a public (Context) constructor.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final int DEFAULT_SCHEME_COLOR = 0xFF13ACF0;

    private final Map<Calendar, Calendar> mSchemes = new HashMap<>();
    private final MonthView mMonthView;
    private final TextView mTitle;
    private OnCalendarSelectListener mListener;
    private Calendar mSelected;
    private int mShownYear;
    private int mShownMonth;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The library has no title or month buttons; it turns months by swiping.
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = headerButton(context, "\u2039");
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setTextColor(Color.BLACK);
        TextView next = headerButton(context, "\u203A");
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(mShownYear, mShownMonth - 1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(mShownYear, mShownMonth + 1);
            }
        });

        LinearLayout week = new LinearLayout(context);
        week.setOrientation(HORIZONTAL);
        for (String name : new String[] {"日", "一", "二", "三", "四", "五", "六"}) {
            TextView tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(0xFF666666);
            week.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mMonthView = createMonthView(context, monthViewClassName(attrs));
        mMonthView.setOwner(this);
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        java.util.Calendar now = java.util.Calendar.getInstance();
        mSelected = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        showMonth(mSelected.getYear(), mSelected.getMonth());
    }

    private static TextView headerButton(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tv.setTextColor(0xFF333333);
        tv.setClickable(true);
        return tv;
    }

    private static String monthViewClassName(AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private static MonthView createMonthView(Context context, String className) {
        if (className == null || className.isEmpty()) {
            return new MonthView.Plain(context);
        }
        if (className.startsWith(".")) {
            className = context.getPackageName() + className;
        }
        try {
            Class<?> type = Class.forName(className, true, context.getClassLoader());
            return (MonthView) type.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("month_view " + className + " is not a MonthView with a (Context) constructor", e);
        }
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(dayOfMonth);
        return c;
    }

    /** Shows the month (months outside 1-12 roll over into the year before or after). */
    private void showMonth(int year, int month) {
        // No range limit here; the library stops at its min and max years and reports out-of-range
        // days.
        while (month < 1) {
            month += 12;
            year--;
        }
        while (month > 12) {
            month -= 12;
            year++;
        }
        mShownYear = year;
        mShownMonth = month;
        mTitle.setText(String.format(Locale.TAIWAN, "%d年%d月", year, month));
        mMonthView.setMonth(year, month);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        // Reports nothing here; the library reports the current selection with isClick false.
        mListener = listener;
    }

    /** Marks the day (matched by date); marking a day again keeps one mark. */
    public void addSchemeDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        mSchemes.put(day(calendar.getYear(), calendar.getMonth(), calendar.getDay()), calendar);
        mMonthView.invalidate();
    }

    /** Removes every mark. */
    public void clearSchemeDate() {
        mSchemes.clear();
        mMonthView.invalidate();
    }

    /** Turns to the day's month and selects it, without telling the listener. */
    public void scrollToCalendar(int year, int month, int day) {
        mSelected = day(year, month, day);
        showMonth(year, month);
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Gives a marked day its mark's text ("" when none) and colour; false for an unmarked day. */
    boolean applyScheme(Calendar day) {
        Calendar mark = mSchemes.get(day);
        if (mark == null) {
            day.setScheme(null);
            return false;
        }
        day.setScheme(mark.getScheme() == null ? "" : mark.getScheme());
        day.setSchemeColor(mark.getSchemeColor() == 0 ? DEFAULT_SCHEME_COLOR : mark.getSchemeColor());
        return true;
    }

    /** A tap on a day of the grid. */
    void pick(Calendar cell) {
        Calendar picked = day(cell.getYear(), cell.getMonth(), cell.getDay());
        picked.setCurrentMonth(true);
        picked.setCurrentDay(cell.isCurrentDay());
        mSelected = picked;
        if (cell.isCurrentMonth()) {
            mMonthView.invalidate();
        } else {
            showMonth(picked.getYear(), picked.getMonth());
        }
        if (mListener != null) {
            mListener.onCalendarSelect(picked, true);
        }
    }
}
