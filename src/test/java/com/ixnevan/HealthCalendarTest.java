/*
 * Exercises the resident's health-care reminder screens in Robolectric against the stub server
 * that WithServer provides. open logs in, goes from the home page through the health menu to one
 * reminder button, and returns the HealthCalendar once its list is ready. The tests read the
 * calendar by drawing its month grid to a bitmap and sampling each cell's mark pixel. They tap
 * days with synthetic touches, fill CalendarAddMatter, CalendarAdvanced and CalendarEditMatter
 * through their pickers and dialogs, and then compare two things: the stored "health" array of
 * community c047 and the marks drawn after the calendar reloads.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import stubserver.Screen;

/** 健康照護's reminders (休閒/用藥/復健/回診提醒): the month with its marked days, a day's list, adding, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp") // a phone: the month and the day's list under it
public class HealthCalendarTest extends WithServer {

    /**
     * Every expected date in these tests is an offset from this one value, read once when the
     * class loads.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** Logs the resident in, opens 健康照護 and the reminder button wired to the listener, and waits for the month's rows. */
    private HealthCalendar open(Function<featureButtonView, View.OnClickListener> button) {
        // The arguments are the stub server's port, the community, the account and its password.
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToHealthCare).performClick();
        featureButtonView menu = Host.follow(home, featureButtonView.class);
        // The caller picks the reminder button by the listener field it wants, and Host.wiredTo
        // looks it up in the menu's decor view before it is clicked.
        Host.wiredTo(menu.getWindow().getDecorView(), button.apply(menu)).performClick();
        HealthCalendar cal = Host.follow(menu, HealthCalendar.class);
        // A non-null adapter on the list is taken as the sign that the month's reminders are on
        // screen; the assertion fails if idleUntil gives up first.
        assertTrue(Host.idleUntil(() -> ((RecyclerView) cal.findViewById(R.id.recyclerView)).getAdapter() != null));
        return cal;
    }

    private static View monthButton(HealthCalendar cal, int which) {
        // The first child of calendarView is the header row: child 0 turns back a month, child 1
        // is the title and child 2 turns forward.
        return ((ViewGroup) ((ViewGroup) cal.findViewById(R.id.calendarView)).getChildAt(0)).getChildAt(which);
    }

    private static YearMonth shownMonth(HealthCalendar cal) {
        String title = ((TextView) monthButton(cal, 1)).getText().toString();
        // Single-letter M lets one-digit months parse without a leading zero.
        return YearMonth.parse(title, DateTimeFormatter.ofPattern("yyyy年M月"));
    }

    /** The grid's first day: the Sunday on or before the 1st. */
    private static LocalDate gridStart(YearMonth month) {
        // getValue runs from Monday as 1 to Sunday as 7, so % 7 turns Sunday into 0. A month
        // starting on a Sunday begins its grid on the 1st; one starting on a Wednesday (3) begins
        // three days earlier.
        return month.atDay(1).minusDays(month.atDay(1).getDayOfWeek().getValue() % 7);
    }

    /** The days of this month and the next that the calendar draws with a mark (MeiZuMonthView's dot at a cell's top right). */
    private static Set<LocalDate> marks(HealthCalendar cal) {
        Set<LocalDate> marked = new TreeSet<>();
        // The first pass reads the shown month and then turns forward; the second reads the next
        // month and turns back. The calendar ends on the month it started with.
        for (int turn = 0; turn < 2; turn++) {
            View grid = ((ViewGroup) cal.findViewById(R.id.calendarView)).getChildAt(2);
            // The grid must already be laid out, because a zero width or height makes createBitmap
            // throw; native graphics mode makes the drawn pixels real.
            Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
            grid.draw(new Canvas(drawn));
            float density = cal.getResources().getDisplayMetrics().density;
            // The grid splits into 7 columns by 6 rows, and pad and r are 4dp and 7dp rounded to
            // pixels. At density 2, pad is 8 and r is 14, so with 100-by-80 cells, cell 9 (column
            // 2, row 1) is sampled at x = 200+100-8-7 = 285 and y = 80+8+14 = 102.
            int w = grid.getWidth() / 7, h = grid.getHeight() / 6, pad = (int) (4 * density + 0.5f), r = (int) (7 * density + 0.5f);
            YearMonth month = shownMonth(cal);
            for (int i = 0; i < 42; i++) {
                LocalDate day = gridStart(month).plusDays(i);
                // Cells that spill over from the neighbouring months are skipped. The pixel must
                // match the mark's colour exactly, alpha included.
                if (YearMonth.from(day).equals(month) && drawn.getPixel((int) ((i % 7) * w + w - pad - r / 2f), (i / 7) * h + pad + r) == 0xFF13ACF0) {
                    marked.add(day);
                }
            }
            monthButton(cal, turn == 0 ? 2 : 0).performClick();
        }
        return marked;
    }

    /**
     * Builds the expected set of days counted forward from TODAY; repeated offsets collapse in the
     * TreeSet.
     */
    private static Set<LocalDate> days(int... fromToday) {
        Set<LocalDate> out = new TreeSet<>();
        for (int d : fromToday) out.add(TODAY.plusDays(d));
        return out;
    }

    /** Taps the day in the calendar's grid (turning to the next month when it shows there). */
    private static void tapDay(HealthCalendar cal, LocalDate day) {
        // Turns forward at most once, so the day must fall in the shown month or the one after it.
        // The calendar is left on that month.
        if (!YearMonth.from(day).equals(shownMonth(cal))) monthButton(cal, 2).performClick();
        View grid = ((ViewGroup) cal.findViewById(R.id.calendarView)).getChildAt(2);
        // The cell index is the day's distance from the grid's first Sunday: row i / 7, column i %
        // 7.
        int i = (int) (day.toEpochDay() - gridStart(shownMonth(cal)).toEpochDay());
        // Taps the centre of the cell.
        float x = (i % 7 + 0.5f) * grid.getWidth() / 7, y = (i / 7 + 0.5f) * grid.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap for the grid's touch handling.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The listed row with this title, once the list shows it. */
    private static View row(HealthCalendar cal, String title) {
        RecyclerView list = cal.findViewById(R.id.recyclerView);
        // A one-slot array lets the lambda hand the row back out.
        View[] found = new View[1];
        Host.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.tvCalendarTitle);
                // Only attached children are searched, so a row scrolled out of view is not found;
                // when two rows match, the later one wins.
                if (t.getText().toString().equals(title)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        // idleUntil's own result is ignored, so failing to find the row ends up here with the
        // title named.
        if (found[0] == null) throw new AssertionError("no row " + title);
        return found[0];
    }

    private static void pickDate(Activity form, int field, LocalDate day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the picker's callback write the date into the form before
        // the next step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the repeat field and one of its choices (option1-option5). */
    private static void repeat(CalendarAddMatter form, int option) {
        form.findViewById(R.id.cycle_e).performClick();
        // The choice is looked up inside the dialog that the tap on the repeat field just opened.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** Hands CalendarAdvanced's result back to the form, as the host does when it closes. */
    private static void closeAdvanced(CalendarAddMatter form, CalendarAdvanced advanced) {
        assertTrue(advanced.isFinishing());
        // Robolectric does not deliver activity results by itself. receiveResult matches the
        // request by the intent that started CalendarAdvanced and passes on the result code and
        // data the activity set, if any.
        shadowOf(form).receiveResult(advanced.getIntent(), shadowOf(advanced).getResultCode(), shadowOf(advanced).getResultIntent());
    }

    /** Taps the form's submit and 確定, and waits until it closes. */
    private static void confirm(Activity form, int button) {
        form.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepts the confirmation alert that submit or delete raises.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fails if the form never finishes.
        assertTrue(Host.idleUntil(form::isFinishing));
    }

    private JSONArray reminders() throws Exception {
        // Reads the stub server's live data for c047, so each call sees writes made since the last
        // one.
        return server.community("c047").getJSONArray("health");
    }

    private static String fields(JSONObject r, String... keys) throws Exception {
        StringBuilder out = new StringBuilder();
        // Joins the values with "|". A missing key makes getString throw, and an empty value
        // leaves an empty slot, which is why an expected string can end with "|".
        for (String k : keys) out.append(out.length() > 0 ? "|" : "").append(r.getString(k));
        return out.toString();
    }

    @Test
    public void leisureRemindersMarkTheirDaysAndOneWithoutRepeatIsAdded() throws Exception {
        HealthCalendar cal = open(menu -> menu.clickToHealthActivity);
        assertEquals("休閒提醒", ((TextView) cal.findViewById(R.id.tvTitle)).getText().toString());
        Set<LocalDate> saturdays = new TreeSet<>();
        // Collects every Saturday of this month and the next, the range that marks covers, as the
        // days of the seeded weekly leisure reminder.
        for (LocalDate d = TODAY.withDayOfMonth(1); d.isBefore(TODAY.withDayOfMonth(1).plusMonths(2)); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY) saturdays.add(d);
        }
        assertEquals(saturdays, marks(cal));
        // The nearest Saturday on or after today, which may sit in the next month.
        tapDay(cal, TODAY.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)));
        row(cal, "社區晨間健走");
        assertTrue(Host.texts(cal).containsAll(Arrays.asList("07:00", "繞社區兩圈，約 40 分鐘", "中庭花園")));
        Screen.screenshot(cal, "health_calendar");

        cal.findViewById(R.id.fab).performClick();
        CalendarAddMatter form = Host.follow(cal, CalendarAddMatter.class);
        // a look at the custom repeat, left with the system's back: still no repeat
        repeat(form, R.id.option5);
        CalendarAdvanced advanced = Host.follow(form, CalendarAdvanced.class);
        advanced.onBackPressed();
        closeAdvanced(form, advanced);
        // The first Wednesday strictly after today, at most seven days away, so marks still covers
        // it.
        LocalDate wednesday = TODAY.with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY));
        pickDate(form, R.id.date_e, wednesday);
        form.findViewById(R.id.time_e).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(19, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.type(form, R.id.detail_e, "陳老師帶領，自備水壺");
        Host.type(form, R.id.place_e, "中庭花園");
        // Submitting while the title is still empty must be refused with this toast and must not
        // close the form.
        form.findViewById(R.id.submit).performClick();
        assertEquals("有欄位尚未輸入喔", ShadowToast.getTextOfLatestToast());
        Host.type(form, R.id.title_e, "太極拳");
        assertTrue(Host.texts(form).containsAll(Arrays.asList(wednesday.toString(), "19:30", "不重複(預設)")));
        Screen.screenshot(form, "health_add");
        // Recorded so the new reminder can be found by index once it is appended.
        int before = reminders().length();
        confirm(form, R.id.submit);

        assertEquals(before + 1, reminders().length());
        // Expected values in order: user 102, type 1 for the leisure list, the same start and end,
        // allday 0, and an empty cycle for no repeat.
        assertEquals("102|1|太極拳|" + wednesday + " 19:30|" + wednesday + " 19:30|0|陳老師帶領，自備水壺|中庭花園|",
                fields(reminders().getJSONObject(before), "userid", "type", "title", "start", "end", "allday", "details", "location", "cycle"));
        saturdays.add(wednesday);
        // Marks are read again until the calendar redraws with the new Wednesday.
        assertTrue(Host.idleUntil(() -> marks(cal).equals(saturdays)));
        tapDay(cal, wednesday);
        row(cal, "太極拳");
        assertTrue(Host.texts(cal).containsAll(Arrays.asList("19:30", "陳老師帶領，自備水壺", "中庭花園")));
        Screen.screenshot(cal, "health_calendar_added");
    }

    @Test
    public void eachRepeatTheFormOffersMarksItsDays() throws Exception {
        HealthCalendar cal = open(menu -> menu.clickToComeBack);
        // Starts with no marks, so each kind below can add its own days on a clean month.
        assertEquals(Set.of(), marks(cal)); // the resident's visit was last year; the admin's cleanings aren't theirs
        // dow runs from Monday as 1 to Sunday as 7. toSunday is the number of days to the next
        // Sunday, and it is 0 when today is a Sunday.
        int dow = TODAY.getDayOfWeek().getValue(), toSunday = 7 - dow;
        // Maps dow to its weekday box, with Sunday (7) at week0; index 0 is never used.
        int[] weekBox = {0, R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6, R.id.week0};
        // option, repeat every (custom: N and unit button), the end, the days it adds, the cycle the server holds
        Object[][] kinds = {
                {R.id.option4, null, TODAY.plusYears(1), days(0), "years," + TODAY.format(DateTimeFormatter.ofPattern("MM-dd"))},
                {R.id.option2, null, TODAY.plusDays(2), days(0, 1, 2), "days"},
                {R.id.option3, null, TODAY.plusDays(14), days(0, 7, 14), "weeks," + dow % 7},
                {R.id.option5, R.id.button1, TODAY.plusDays(28), days(0, 14, 28, toSunday, 14 + toSunday), "custom,2,weeks,0" + (dow == 7 ? "" : "," + dow)},
                {R.id.option5, R.id.button2, TODAY.plusDays(9), days(0, 3, 6, 9), "custom,3,days"},
        };
        // Grows across the kinds, because earlier reminders stay on the calendar.
        Set<LocalDate> expected = new TreeSet<>();
        for (Object[] kind : kinds) {
            cal.findViewById(R.id.fab).performClick();
            CalendarAddMatter form = Host.follow(cal, CalendarAddMatter.class);
            Host.type(form, R.id.title_e, "回診 " + kind[4]);
            Host.type(form, R.id.detail_e, "帶健保卡");
            Host.type(form, R.id.place_e, "台大醫院");
            repeat(form, (int) kind[0]);
            if (kind[1] != null) {
                CalendarAdvanced advanced = Host.follow(form, CalendarAdvanced.class);
                advanced.findViewById((int) kind[1]).performClick();
                // 2 goes with the weeks unit (button1) and 3 with days (button2).
                Host.type(advanced, R.id.value, kind[1].equals(R.id.button1) ? "2" : "3");
                if (kind[1].equals(R.id.button1)) {
                    // The TreeSet removes a duplicate when today is a Sunday; tapping the same box
                    // twice would otherwise untick it.
                    for (int box : new TreeSet<>(Arrays.asList(weekBox[dow], weekBox[7]))) advanced.findViewById(box).performClick();
                    Screen.screenshot(advanced, "health_advanced");
                }
                advanced.findViewById(R.id.submit).performClick();
                closeAdvanced(form, advanced);
            }
            pickDate(form, R.id.date_e_end, (LocalDate) kind[2]);
            confirm(form, R.id.submit);

            // The newest reminder is the last one in the array.
            JSONObject stored = reminders().getJSONObject(reminders().length() - 1);
            // Every kind is stored as type 4 (the come-back list) with allday 1 and the cycle
            // listed for it.
            assertEquals("4|" + kind[4] + "|1", fields(stored, "type", "cycle", "allday"));
            // The stored end begins with the picked end date followed by a space and a time.
            assertTrue(stored.getString("end").startsWith(kind[2] + " "));
            expected.addAll((Set<LocalDate>) kind[3]);
            // On failure the message shows the cycle and the marks actually drawn.
            assertTrue(kind[4] + " " + marks(cal), Host.idleUntil(() -> marks(cal).equals(expected)));
        }
        Screen.screenshot(cal, "health_repeats");
    }

    @Test
    public void aWeeklySundayFromFridayToMondayIsAdded() throws Exception {
        HealthCalendar cal = open(menu -> menu.clickToComeBack);
        cal.findViewById(R.id.fab).performClick();
        CalendarAddMatter form = Host.follow(cal, CalendarAddMatter.class);
        Host.type(form, R.id.title_e, "回診 週日");
        Host.type(form, R.id.detail_e, "帶健保卡");
        Host.type(form, R.id.place_e, "台大醫院");
        repeat(form, R.id.option5);
        CalendarAdvanced advanced = Host.follow(form, CalendarAdvanced.class);
        Host.type(advanced, R.id.value, "1");
        advanced.findViewById(R.id.week0).performClick();
        advanced.findViewById(R.id.submit).performClick();
        closeAdvanced(form, advanced);
        // The first Friday after today. The range runs to the Monday after it, so it holds one
        // Sunday.
        LocalDate friday = TODAY.with(TemporalAdjusters.next(DayOfWeek.FRIDAY));
        pickDate(form, R.id.date_e, friday);
        pickDate(form, R.id.date_e_end, friday.plusDays(3));
        confirm(form, R.id.submit);
        // The stored cycle names Sunday alone, though the range starts on a Friday.
        assertEquals("custom,1,weeks,0", reminders().getJSONObject(reminders().length() - 1).getString("cycle"));
    }

    @Test
    public void aVisitMovedToTomorrowThenDeleted() throws Exception {
        // Moves the fourth seeded reminder to today before the calendar opens, so that the
        // calendar loads it and marks today.
        JSONObject visit = server.community("c047").getJSONArray("health").getJSONObject(3);
        visit.put("start", TODAY + " 09:30").put("end", TODAY + " 09:30");
        HealthCalendar cal = open(menu -> menu.clickToComeBack);
        assertEquals(days(0), marks(cal));

        // Today is shown without any tap, so its row is already listed; tapping the row opens the
        // editor.
        row(cal, "心臟科回診").performClick();
        CalendarEditMatter edit = Host.follow(cal, CalendarEditMatter.class);
        assertTrue(Host.texts(edit).containsAll(Arrays.asList("心臟科回診", TODAY.toString(), "09:30", "帶健保卡與血壓紀錄", "台大醫院")));
        pickDate(edit, R.id.date_e, TODAY.plusDays(1));
        Host.type(edit, R.id.place_e, "台大醫院 心臟內科");
        Screen.screenshot(edit, "health_edit");
        confirm(edit, R.id.submit);
        // The same entry keeps its index and type and takes the new date, the original time and
        // the new place.
        assertEquals("4|心臟科回診|" + TODAY.plusDays(1) + " 09:30|台大醫院 心臟內科|0", fields(reminders().getJSONObject(3), "type", "title", "start", "location", "allday"));
        assertTrue(Host.idleUntil(() -> marks(cal).equals(days(1))));

        // Tomorrow may fall in the next month, and tapDay turns to it.
        tapDay(cal, TODAY.plusDays(1));
        row(cal, "心臟科回診").performClick();
        // The delete button goes through the same confirmation alert as submit.
        confirm(Host.follow(cal, CalendarEditMatter.class), R.id.delete);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // Deleting the moved visit leaves four reminders.
        assertEquals(4, reminders().length());
        // Waits until the mark and the row are both gone.
        assertTrue(Host.idleUntil(() -> marks(cal).isEmpty() && !Host.texts(cal).contains("心臟科回診")));
    }
}
