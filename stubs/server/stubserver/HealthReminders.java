/*
 * Stand-in platform server: nsst/mobile/CommonList.php mode=Calendar's health reminders (健康照護's 休閒,
 * 用藥, 復健 and 回診提醒, type "1".."4"), handed on by CommonListPhp. Reminders are kept in the community's
 * "health" list with the repeat (cycle) CalendarAddMatter sends. getCalendarCom lists the user's reminders
 * of a type, one row per day each falls on (HealthCalendar sends no month: the days from the 1st of last
 * month to the end of next month, the shown month's grid and a turn either way); addCalendarCom stores a
 * reminder, updateCalendarCom rewrites one (a field the request leaves empty keeps its value: the edit
 * form sends no type and no repeat), delCalendarCom deletes one.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

class HealthReminders {

    static final List<String> FUNCS = Arrays.asList("getCalendarCom", "addCalendarCom", "updateCalendarCom", "delCalendarCom");

    private static final String[] FIELDS = {"type", "title", "start", "end", "allday", "details", "location", "cycle"};

    PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        if (!call.community.has("health")) call.community.put("health", new JSONArray());
        JSONArray all = call.community.getJSONArray("health");
        String func = call.param("func");
        if (func.equals("delCalendarCom")) {
            int i = find(all, call.param("delid"));
            if (i < 0) return PlatformServer.Reply.status(0, "找不到提醒事項");
            all.remove(i);
            return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("delid", call.param("delid")));
        }
        JSONObject user = call.param("comid").equals(call.community.getString("comid")) ? call.user(call.param("userid")) : null;
        if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
        String userid = user.getString("userid");
        if (func.equals("getCalendarCom")) return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows(all, userid, call.param("type"))));

        JSONObject reminder;
        if (func.equals("addCalendarCom")) {
            int id = 1;
            for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).getInt("id") + 1);
            reminder = new JSONObject().put("id", id).put("userid", userid);
        } else {
            int i = find(all, call.param("id"));
            if (i < 0 || !all.getJSONObject(i).getString("userid").equals(userid)) return PlatformServer.Reply.status(0, "找不到提醒事項");
            reminder = new JSONObject(all.getJSONObject(i).toString());
        }
        for (String field : FIELDS) {
            if (func.equals("addCalendarCom") || !call.param(field).isEmpty()) reminder.put(field, call.param(field));
        }
        try {
            if (day(reminder.getString("end")).isBefore(day(reminder.getString("start")))) return PlatformServer.Reply.status(0, "結束日期早於開始日期");
        } catch (DateTimeParseException e) {
            return PlatformServer.Reply.status(0, "日期格式錯誤");
        }
        if (func.equals("addCalendarCom")) all.put(reminder);
        else all.put(find(all, call.param("id")), reminder);
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("id", reminder.getInt("id")));
    }

    /** The rows HealthCalendar reads: each day of the window one of the user's reminders of this type falls on. */
    private static JSONArray rows(JSONArray all, String userid, String type) throws JSONException {
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1), last = LocalDate.now().plusMonths(2).withDayOfMonth(1);
        List<JSONObject> rows = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (!r.getString("userid").equals(userid) || !r.getString("type").equals(type)) continue;
            LocalDate start = day(r.getString("start")), end = day(r.getString("end"));
            for (LocalDate d = start.isAfter(first) ? start : first; !d.isAfter(end) && d.isBefore(last); d = d.plusDays(1)) {
                if (!falls(r.getString("cycle"), start, d)) continue;
                rows.add(new JSONObject().put("id", String.valueOf(r.getInt("id"))).put("title", r.getString("title"))
                        .put("date", d.toString()).put("time", r.getString("start").substring(11)).put("all_day", r.getString("allday"))
                        .put("details", r.getString("details")).put("location", r.getString("location")));
            }
        }
        rows.sort((a, b) -> (a.optString("date") + a.optString("time")).compareTo(b.optString("date") + b.optString("time")));
        return new JSONArray(rows);
    }

    /**
     * Whether a reminder starting on start repeats on day. The cycle as CalendarAddMatter sends it: "" (once),
     * "days", "weeks,d" (d 0 = Sunday … 6), "years,MM-dd", "custom,N,days", "custom,N,weeks,d,d…" (every N weeks,
     * counted Monday to Sunday as CalendarAdvanced lists the days, from the start's week).
     */
    private static boolean falls(String cycle, LocalDate start, LocalDate day) {
        String[] c = cycle.split(",");
        String weekday = String.valueOf(day.getDayOfWeek().getValue() % 7);
        switch (c[0]) {
            case "days":
                return true;
            case "weeks":
                return c[1].equals(weekday);
            case "years":
                return day.toString().substring(5).equals(c[1]);
            case "custom":
                int n = Math.max(1, Integer.parseInt(c[1]));
                if (c[2].equals("days")) return ChronoUnit.DAYS.between(start, day) % n == 0;
                long weeks = ChronoUnit.WEEKS.between(start.with(DayOfWeek.MONDAY), day.with(DayOfWeek.MONDAY));
                return weeks % n == 0 && Arrays.asList(c).subList(3, c.length).contains(weekday);
            default:
                return day.equals(start);
        }
    }

    /** The date of a "yyyy-MM-dd HH:mm" value. */
    private static LocalDate day(String dateTime) {
        return LocalDate.parse(dateTime.length() > 10 ? dateTime.substring(0, 10) : dateTime);
    }

    private static int find(JSONArray all, String id) throws JSONException {
        for (int i = 0; i < all.length(); i++) if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id)) return i;
        return -1;
    }
}
