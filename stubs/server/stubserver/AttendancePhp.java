/*
 * Stand-in platform server: nsst/mobile/attendance/{route} (差勤打卡), form posts of user "user_id".
 * Data: the community's "attendance" in seed.json: "hours" (the working day's start and end) and
 * "punches", each a user's clock-in (in_out 0) or clock-out (1) with its time and position.
 *   checkin  check_in_out, longitude, latitude: records a punch at this moment and answers its time
 *   records  the user's working days, newest first, 10 a page: a clock-in and the clock-out after it,
 *            the hours between them and a status against "hours" (遲到, 早退, a punch missing)
 *   logs     the user's punches themselves, newest first, 10 a page
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class AttendancePhp implements PlatformServer.Endpoint {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        if (call.user(call.param("user_id")) == null) return PlatformServer.Reply.status(0, "使用者不存在");
        JSONObject attendance = call.community.optJSONObject("attendance");
        if (attendance == null) return PlatformServer.Reply.status(0, "本社區未開放差勤打卡");
        JSONArray all = attendance.getJSONArray("punches");
        if (call.route.equals("checkin")) return checkin(call, all);
        // the user's punches in time order
        List<JSONObject> punches = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user").equals(call.param("user_id"))) punches.add(all.getJSONObject(i));
        }
        punches.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
        List<JSONObject> rows = new ArrayList<>();
        switch (call.route) {
            case "records": {
                JSONObject open = null;
                for (JSONObject p : punches) {
                    if (p.getInt("in_out") == 0) {
                        if (open != null) rows.add(record(attendance, open, null));
                        open = p;
                    } else {
                        rows.add(record(attendance, open, p));
                        open = null;
                    }
                }
                if (open != null) rows.add(record(attendance, open, null));
                break;
            }
            case "logs":
                for (JSONObject p : punches) {
                    rows.add(new JSONObject().put("id", p.getInt("id")).put("date", p.getString("time").substring(0, 10))
                            .put("time", p.getString("time").substring(11)).put("shift", p.getInt("in_out") == 0 ? "上班" : "下班"));
                }
                break;
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
        int page;
        try {
            page = Integer.parseInt(call.param("page"));
        } catch (NumberFormatException e) {
            return PlatformServer.Reply.status(0, "頁碼錯誤");
        }
        Collections.reverse(rows);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < rows.size() && i < page * PAGE; i++) data.put(rows.get(i));
        return PlatformServer.Reply.json(new JSONObject().put("totalDataCount", rows.size()).put("status", 1).put("data", data));
    }

    private PlatformServer.Reply checkin(PlatformServer.Call call, JSONArray all) throws JSONException {
        if (!call.param("check_in_out").equals("0") && !call.param("check_in_out").equals("1")) return PlatformServer.Reply.status(0, "打卡類別錯誤");
        double lon, lat;
        try {
            lon = Double.parseDouble(call.param("longitude"));
            lat = Double.parseDouble(call.param("latitude"));
        } catch (NumberFormatException e) {
            return PlatformServer.Reply.status(0, "定位資料錯誤");
        }
        int id = 0;
        for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).getInt("id"));
        String time = LocalDateTime.now().format(TIME);
        all.put(new JSONObject().put("id", id + 1).put("user", call.param("user_id")).put("in_out", Integer.parseInt(call.param("check_in_out")))
                .put("time", time).put("lon", lon).put("lat", lat));
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("data", new JSONObject().put("time", time)));
    }

    /** A working day: its clock-in and clock-out (either may be missing), the hours and the status. */
    private static JSONObject record(JSONObject attendance, JSONObject in, JSONObject out) throws JSONException {
        String start = attendance.getJSONArray("hours").getString(0), end = attendance.getJSONArray("hours").getString(1);
        String status, hours = "";
        if (in == null) {
            status = "未打上班卡";
        } else if (out == null) {
            status = "未打下班卡";
        } else {
            boolean late = in.getString("time").substring(11, 16).compareTo(start) > 0;
            boolean early = out.getString("time").substring(11, 16).compareTo(end) < 0;
            status = late && early ? "遲到、早退" : late ? "遲到" : early ? "早退" : "正常";
            long minutes = Duration.between(LocalDateTime.parse(in.getString("time"), TIME), LocalDateTime.parse(out.getString("time"), TIME)).toMinutes();
            hours = String.format(Locale.US, "%.1f", minutes / 60.0);
        }
        return new JSONObject().put("date", in == null ? "" : in.getString("time").substring(0, 16))
                .put("end_date", out == null ? "" : out.getString("time").substring(0, 16)).put("attendance_time", hours).put("status", status);
    }
}
