/*
 * Stand-in platform server: the route group api/restful/mobile/ba/energy/ (能源監控), GET calls with the
 * query in call.params. Replies carry a boolean `status` and always a `message`.
 * The data: community.energy.meters in seed.json, each a user's meter (water, electric, or a sensor with
 * a category) with its register `reading` at today's midnight and its usage a day, `daily`, Monday to
 * Sunday. An electric meter without `daily` measures the user's sensors together. A meter's reading at
 * any time is worked out from these (usage spread evenly over each day), so the readings always run up
 * to now, whatever today is; the overview lists them every six hours.
 *   overview            the user's readings from start_date to end_date, limit rows after the cursor last_id
 *   trends              the user's electricity use on each of the seven days before start_date, ascending
 *   analysis            the user's use in year_month so far, per sensor category
 *   meters/water|electric  the reading at the end of year_month (or now) and of the month before, the use
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class EnergyApi implements PlatformServer.Endpoint {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        String route = call.route.substring("restful/mobile/ba/energy/".length());
        if (call.user(call.param("user_id")) == null) return reply(false, "使用者不存在", null);
        List<JSONObject> meters = new ArrayList<>();
        JSONObject energy = call.community.optJSONObject("energy");
        JSONArray all = energy == null ? new JSONArray() : energy.getJSONArray("meters");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user").equals(call.param("user_id"))) meters.add(all.getJSONObject(i));
        }
        try {
            switch (route) {
                case "overview": return overview(call, meters);
                case "trends": return trends(LocalDate.parse(call.param("start_date")), meters);
                case "analysis": return analysis(YearMonth.parse(call.param("year_month")), meters);
                case "meters/water":
                case "meters/electric": return meter(YearMonth.parse(call.param("year_month")), route.substring(7), meters);
                default: return reply(false, "不支援的功能", null);
            }
        } catch (DateTimeParseException | NumberFormatException e) {
            return reply(false, "查詢條件格式錯誤", null);
        }
    }

    private PlatformServer.Reply overview(PlatformServer.Call call, List<JSONObject> meters) throws JSONException {
        long after = Long.parseLong(call.param("last_id"));
        int limit = Integer.parseInt(call.param("limit"));
        LocalDateTime now = LocalDateTime.now();
        JSONArray rows = new JSONArray();
        boolean more = false;
        long last = after;
        // Readings at 00, 06, 12 and 18 o'clock; the id orders them by time, then by meter.
        LocalDateTime t = LocalDate.parse(call.param("start_date")).atStartOfDay();
        LocalDateTime end = LocalDate.parse(call.param("end_date")).plusDays(1).atStartOfDay();
        for (; t.isBefore(end) && !t.isAfter(now) && !more; t = t.plusHours(6)) {
            for (JSONObject m : meters) {
                long id = (t.toLocalDate().toEpochDay() * 4 + t.getHour() / 6) * 100 + m.getInt("id");
                if (id <= after) continue;
                if (rows.length() == limit) {
                    more = true;
                    break;
                }
                rows.put(new JSONObject().put("id", id).put("tag", m.getString("tag")).put("trigger_time", t.format(TIME))
                        .put("value", number(reading(m, meters, t))).put("value_type", m.getString("unit"))
                        .put("sensors", new JSONObject().put("name", m.getString("name"))));
                last = id;
            }
        }
        JSONObject meta = new JSONObject().put("has_more", more);
        if (more) meta.put("next_cursor", last);
        return PlatformServer.Reply.json(new JSONObject().put("status", true).put("message", "共 " + rows.length() + " 筆讀數")
                .put("data", rows).put("meta", meta));
    }

    private PlatformServer.Reply trends(LocalDate start, List<JSONObject> meters) throws JSONException {
        JSONObject electric = first(meters, "electric");
        if (electric == null) return reply(false, "查無電錶資料", null);
        JSONObject days = new JSONObject();
        for (LocalDate d = start.minusDays(7); d.isBefore(start); d = d.plusDays(1)) {
            days.put(d.toString(), round(daily(electric, meters, d)));
        }
        return reply(true, "近 7 日用電", days);
    }

    private PlatformServer.Reply analysis(YearMonth month, List<JSONObject> meters) throws JSONException {
        LocalDateTime from = month.atDay(1).atStartOfDay(), to = until(month);
        if (from.isAfter(to)) return reply(false, month + " 尚無讀數", null);
        JSONObject categories = new JSONObject();
        for (JSONObject m : meters) {
            if (!m.has("category")) continue;
            double used = reading(m, meters, to) - reading(m, meters, from);
            categories.put(m.getString("category"), round(categories.optDouble(m.getString("category"), 0) + used));
        }
        if (categories.length() == 0) return reply(false, "查無分類設備資料", null);
        return reply(true, month + " 累計用量", categories);
    }

    private PlatformServer.Reply meter(YearMonth month, String type, List<JSONObject> meters) throws JSONException {
        JSONObject m = first(meters, type);
        if (m == null) return reply(false, "查無" + (type.equals("water") ? "水錶" : "電錶") + "資料", null);
        LocalDateTime from = month.atDay(1).atStartOfDay(), to = until(month);
        if (from.isAfter(to)) return reply(false, month + " 尚無讀數", null);
        double now = reading(m, meters, to), before = reading(m, meters, from);
        return reply(true, month + " 讀數", new JSONObject().put("year_month", month.toString()).put("month_valus", number(now))
                .put("last_month_valus", number(before)).put("month_use_valus", number(now - before))
                .put("value_type", m.getString("unit")));
    }

    /** The end of the month's readings: its last instant, or now for this month. */
    private static LocalDateTime until(YearMonth month) {
        LocalDateTime end = month.plusMonths(1).atDay(1).atStartOfDay(), now = LocalDateTime.now();
        return end.isBefore(now) ? end : now;
    }

    /** The meter's register at the time: its reading at today's midnight, plus or minus the use between. */
    private static double reading(JSONObject m, List<JSONObject> meters, LocalDateTime t) throws JSONException {
        LocalDate today = LocalDate.now();
        double r = m.getDouble("reading") + daily(m, meters, t.toLocalDate()) * t.toLocalTime().toSecondOfDay() / 86400.0;
        for (LocalDate d = t.toLocalDate(); d.isBefore(today); d = d.plusDays(1)) r -= daily(m, meters, d);
        for (LocalDate d = today; d.isBefore(t.toLocalDate()); d = d.plusDays(1)) r += daily(m, meters, d);
        return r;
    }

    /** The meter's use on that day: its own for the weekday, or for an electric meter without one, its user's sensors'. */
    private static double daily(JSONObject m, List<JSONObject> meters, LocalDate d) throws JSONException {
        if (m.has("daily")) return m.getJSONArray("daily").getDouble(d.getDayOfWeek().getValue() - 1);
        double sum = 0;
        for (JSONObject s : meters) if (s.getString("type").equals("sensor")) sum += daily(s, meters, d);
        return sum;
    }

    private static JSONObject first(List<JSONObject> meters, String type) throws JSONException {
        for (JSONObject m : meters) if (m.getString("type").equals(type)) return m;
        return null;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String number(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static PlatformServer.Reply reply(boolean status, String message, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("status", status).put("message", message);
        if (data != null) json.put("data", data);
        return PlatformServer.Reply.json(json);
    }
}
