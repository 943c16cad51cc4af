/*
 * Opens the 能源監控 menu as a resident or as the admin and checks each of its screens against the
 * meter data the server keeps in the community's energy object. Each screen is reached through
 * open(), which taps one of the five tiles and waits until the fragment tagged "progress" is gone,
 * so assertions run after the data has arrived. Expected values are computed from the current time
 * and the server's meters instead of being fixed, so the tests hold on any day. Charts are checked
 * by drawing them onto a Drawn canvas, which records every text painted and the colour of its
 * paint.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.formatter.ValueFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubserver.Screen;

/** 能源監控 (energy_monitoring_v2): the menu's five screens, the week's readings, the two charts, the meters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnergyTest extends WithServer {

    /**
     * The position of each tile here is the index open() takes: 0 opens search, and 3 and 4 both
     * open EnergyMonitor.
     */
    private static final int[] TILES = {R.id.btFeatureBtn01, R.id.btFeatureBtn02, R.id.btFeatureBtn03, R.id.btFeatureBtn04, R.id.btFeatureBtn05};

    /** Logs in and opens the home page's 能源監控 menu. */
    private EnergyMonitorMain menu(String account, String password) {
        HomePage home = Host.login(server.port(), "c047", account, password);
        Host.homeButton(home, home.clickToEnergyMonitoringV2).performClick();
        return Host.follow(home, EnergyMonitorMain.class);
    }

    /** Taps the menu's tile and builds the screen it opens, once its data has come (the progress dialog gone). */
    private static <T extends AppCompatActivity> T open(EnergyMonitorMain menu, int tile, Class<T> screen) {
        menu.findViewById(TILES[tile]).performClick();
        T opened = Host.follow(menu, screen);
        // The progress fragment being removed is taken as the sign that the screen's loads have
        // ended.
        assertTrue(Host.idleUntil(() -> opened.getSupportFragmentManager().findFragmentByTag("progress") == null));
        return opened;
    }

    /** The meters the stand-in keeps for the user. */
    private List<JSONObject> meters(String userid) throws Exception {
        // Keeps the server's array order, because the meter test picks the user's meters by
        // position.
        JSONArray all = server.community("c047").getJSONObject("energy").getJSONArray("meters");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("user").equals(userid)) mine.add(all.getJSONObject(i));
        return mine;
    }

    /** The texts of the list's i-th shown row, once laid out. */
    private static String[] row(EnergySearch search, int i) {
        View root = search.getWindow().getDecorView();
        // A measure and layout at a fixed 480×800 makes the RecyclerView bind its visible rows
        // before they are read by position; only rows that fit in that height exist as children.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ViewGroup row = (ViewGroup) ((RecyclerView) search.findViewById(R.id.rvData)).getChildAt(i);
        String[] texts = new String[3];
        // The first three children of a row hold the time, the name and the value; callers split
        // the value on its first space to read the number.
        for (int c = 0; c < 3; c++) texts[c] = ((TextView) row.getChildAt(c)).getText().toString();
        return texts;
    }

    /** What a chart draws: its texts, each with its paint's colour. */
    private static class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        Drawn(View chart) {
            // The bitmap takes the chart's current size, so the chart must already be laid out;
            // Bitmap.createBitmap throws on a zero width or height.
            super(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
            chart.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            colors.add(paint.getColor());
            // Still draws the text, so the bitmap comes out as it would without the recording.
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    public void menuTilesOpenTheirScreens() throws Exception {
        EnergyMonitorMain menu = menu("resident01", "home1234");
        Screen.screenshot(menu, "energy_menu");
        // The last two tiles open the same class, and only the "key" extra checked below tells
        // them apart.
        Class<?>[] screens = {EnergySearch.class, EnergyTrends.class, EnergyAnalyze.class, EnergyMonitor.class, EnergyMonitor.class};
        String[] keys = {"EnergySearch", "EnergyTrends", "EnergyAnalyze", "EnergyWater", "EnergyElectricity"};
        for (int i = 0; i < TILES.length; i++) {
            AppCompatActivity screen = open(menu, i, screens[i].asSubclass(AppCompatActivity.class));
            assertEquals(keys[i], screen.getIntent().getStringExtra("key"));
        }
    }

    @Test
    public void searchListsTheWeeksReadingsPageByPageAndSortsEachColumn() throws Exception {
        EnergySearch search = open(menu("resident01", "home1234"), 0, EnergySearch.class);
        // six meters, read at 00, 06, 12 and 18 o'clock on the seven days before today and today so far: two pages of 100
        int rows = 6 * (7 * 4 + LocalTime.now().getHour() / 6 + 1);
        assertEquals(rows, ((RecyclerView) search.findViewById(R.id.rvData)).getAdapter().getItemCount());
        // With 186 rows, pages of 100 give (186 + 99) / 100 = 2 overview requests in the server
        // log.
        assertEquals((rows + 99) / 100, server.log.stream().filter(l -> l.endsWith("/energy/overview")).count());
        Screen.screenshot(search, "energy_search");

        search.findViewById(R.id.button1).performClick(); // newest first
        // The latest reading's hour is the current hour rounded down to a multiple of 6, for
        // example 14 → 12 → " 12:00:00".
        String latest = LocalDate.now() + String.format(" %02d:00:00", LocalTime.now().getHour() / 6 * 6);
        assertEquals(latest, row(search, 0)[0]);
        search.findViewById(R.id.button2).performClick(); // names ascending
        assertEquals("主臥冷氣", row(search, 0)[1]);
        search.findViewById(R.id.button4).performClick(); // values descending: the electric meter's register, the latest first
        assertEquals(latest, row(search, 0)[0]);
        assertEquals("住戶電錶", row(search, 0)[1]);
        for (int i = 1; i < 6; i++) {
            // Each of the first six values, as a number without its unit, must be no smaller than
            // the one below it.
            assertTrue(Double.parseDouble(row(search, i - 1)[2].split(" ")[0]) >= Double.parseDouble(row(search, i)[2].split(" ")[0]));
        }
    }

    @Test
    public void trendsDrawTheWeeksDailyTotalsAndAnalysisThisMonthsCategories() throws Exception {
        EnergyMonitorMain menu = menu("admin01", "admin123");
        EnergyTrends trends = open(menu, 1, EnergyTrends.class);
        Screen.screenshot(trends, "energy_trends");
        Drawn line = new Drawn(trends.findViewById(R.id.lineChart));
        // Covers the seven days from a week ago up to yesterday; today is not included.
        for (LocalDate day = LocalDate.now().minusDays(7); day.isBefore(LocalDate.now()); day = day.plusDays(1)) {
            int at = line.texts.indexOf(day.format(DateTimeFormatter.ofPattern("MM/dd")));
            // getValue() runs from Monday = 1 to Sunday = 7, so subtracting 1 indexes the seven
            // weekday characters; the label is the text drawn just before the date.
            assertEquals("(" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1) + ")", line.texts.get(at - 1));
            // Saturdays are drawn in green 0xFF4CAF50, Sundays in red and other days in black.
            int colour = day.getDayOfWeek() == DayOfWeek.SATURDAY ? 0xFF4CAF50 : day.getDayOfWeek() == DayOfWeek.SUNDAY ? Color.RED : Color.BLACK;
            assertEquals(colour, (int) line.colors.get(at));
            double total = 0; // the electric meter's day: its user's sensors' use on that weekday
            // Sums the entry for that weekday from every meter of user 101 that has a daily array.
            // The default ValueFormatter formats the total the way the chart prints it.
            for (JSONObject m : meters("101")) if (m.has("daily")) total += m.getJSONArray("daily").getDouble(day.getDayOfWeek().getValue() - 1);
            assertTrue(line.texts.contains(new ValueFormatter().getFormattedValue((float) total)));
        }

        EnergyAnalyze analysis = open(menu, 2, EnergyAnalyze.class);
        Screen.screenshot(analysis, "energy_analysis");
        Drawn pie = new Drawn(analysis.findViewById(R.id.pieChart));
        for (String category : new String[] {"電梯", "照明", "給排水", "通風"}) { // one slice each, and its key in the legend
            // Exactly two occurrences are expected: one slice label and one legend entry.
            assertEquals(2, pie.texts.stream().filter(category::equals).count());
        }
    }

    @Test
    public void metersShowThisAndLastMonthsReadingsOrTheServersMessage() throws Exception {
        EnergyMonitorMain menu = menu("resident01", "home1234");
        // Each entry holds the tile's title, the usage title and the screenshot suffix.
        String[][] shown = {{"水錶監視", "本期用水量(度)", "water"}, {"電錶監視", "本期用電量(度)", "electric"}};
        for (int i = 0; i < 2; i++) {
            EnergyMonitor meter = open(menu, 3 + i, EnergyMonitor.class);
            Screen.screenshot(meter, "energy_" + shown[i][2]);
            assertEquals(shown[i][0], ((TextView) meter.findViewById(R.id.tvDeviceCodeTitle)).getText().toString());
            assertEquals(shown[i][1], ((TextView) meter.findViewById(R.id.tvCurrentValueTitle)).getText().toString());
            // The meter screen shows the current month in YearMonth's yyyy-MM form.
            assertEquals(YearMonth.now().toString(), ((TextView) meter.findViewById(R.id.tvDeviceCode)).getText().toString());
            double now = Double.parseDouble(((TextView) meter.findViewById(R.id.tvNowValue)).getText().toString());
            double last = Double.parseDouble(((TextView) meter.findViewById(R.id.tvLastValue)).getText().toString());
            double used = Double.parseDouble(((TextView) meter.findViewById(R.id.tvCurrentValue)).getText().toString());
            // Usage must equal this month's reading minus last month's, with a tolerance of 0.011
            // for the rounding of the shown values.
            assertEquals(now - last, used, 0.011);
            double stored = meters("102").get(i).getDouble("reading"); // at today's midnight
            // The current reading lies between the midnight reading and 40 above it, and last
            // month's reading is no higher than the midnight reading.
            assertTrue(now >= stored && now <= stored + 40 && last <= stored);
        }

        open(menu("admin01", "admin123"), 3, EnergyMonitor.class); // the management office has no water meter
        // Instead of the meter values, the screen reports the missing meter in an alert.
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查無水錶資料", ((TextView) shadowOf(message).getView()).getText().toString());
    }
}
