/*
 * Stand-in platform server: the booking calls of public/PubFacility.php (facilities, free slots, head
 * counts, single and batch orders, who booked a slot), over the community's "pubfacility" block:
 * getFacilityInfo lists the facilities with the bookable days (the next valid_days days from today) and
 * the user's two point balances; confirmTime names a day's slots with their places left (with check=1,
 * the JSON check of ticked slots); confirmperson the head counts a slot still takes; orderFacility books
 * one slot (form) or a batch (JSON "orders"), each refused when the slot is full or the points fall
 * short, and spends the points; Checkorder lists who booked a slot.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.function.Function;

class FacilityBooking implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject stored = call.community.optJSONObject("pubfacility");
        if (stored == null) return PlatformServer.Reply.status(0, "本社區未開放公設預約");
        JSONObject f = facility(stored, call.param("f_no").isEmpty() ? call.param("inst_id") : call.param("f_no"));
        switch (call.param("func")) {
            case "getFacilityInfo": {
                JSONObject user = account(call, call.param("faccount"));
                if (user == null) return PlatformServer.Reply.status(0, "公設帳號不存在");
                JSONObject points = stored.getJSONObject("points").optJSONObject(user.getString("userid"));
                JSONArray rows = new JSONArray();
                JSONArray all = stored.getJSONArray("facilities");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject a = all.getJSONObject(i);
                    JSONObject row = new JSONObject().put("facility_no", a.getString("no")).put("facility_name", a.getString("name"))
                            .put("facility_point", a.getInt("point")).put("facility_max_person", a.getInt("max_person"))
                            .put("facility_valid_days", a.getInt("valid_days")).put("facility_days", String.join(",", days(a)))
                            .put("is_box", a.getInt("is_box")).put("use_box_point", a.getInt("use_box_point"))
                            .put("facility_point_kind", a.getInt("point_kind")).put("point_by_person", a.getInt("point_by_person"));
                    if (a.has("rule")) row.put("rule", a.getString("rule")).put("info", a.getString("info"));
                    rows.put(row);
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows)
                        .put("gift_points", points == null ? 0 : points.getInt("gift"))
                        .put("store_points", points == null ? 0 : points.getInt("store")));
            }
            case "confirmTime": {
                if (f == null) return PlatformServer.Reply.status(0, "找不到這項公設");
                if (call.param("check").equals("1")) {
                    JSONArray datas = new JSONArray(call.param("datas"));
                    JSONArray out = new JSONArray();
                    for (int i = 0; i < datas.length(); i++) {
                        String date = datas.getJSONObject(i).getString("resdate"), time = datas.getJSONObject(i).getString("time");
                        int left = left(stored, f, date, time);
                        out.put(!open(f, date, time) ? "不開放預約" : left <= 0 ? (f.getInt("is_box") == 1 ? "已包廂" : "已額滿")
                                : f.getInt("is_box") == 1 ? "可預約" : "可預約(剩" + left + "位)");
                    }
                    return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("out_array", out));
                }
                String date = call.param("resdate");
                StringBuilder slots = new StringBuilder();
                JSONArray all = f.getJSONArray("slots");
                for (int i = 0; i < all.length() && days(f).contains(date); i++) {
                    int left = left(stored, f, date, all.getString(i));
                    slots.append(i == 0 ? "" : ",").append(all.getString(i)).append(f.getInt("is_box") == 1
                            ? (left <= 0 ? "(已包廂)" : "(可預約)") : left <= 0 ? "(額滿)" : "(剩" + left + "位)");
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("facility_valid_time", slots.toString()));
            }
            case "confirmperson": {
                String time = call.param("time_section").replaceAll("\\(.*", "");
                if (f == null || !open(f, call.param("resdate"), time)) return PlatformServer.Reply.status(0, "此時段不開放預約");
                int left = left(stored, f, call.param("resdate"), time);
                boolean box = f.getInt("is_box") == 1;
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("isbox", box)
                        .put("num", String.valueOf(left <= 0 ? -1 : box ? 1 : Math.min(left, f.getInt("max_person")))));
            }
            case "orderFacility": {
                if (!call.params.containsKey("orders")) {
                    String[] result = book(call, stored, call::param);
                    return PlatformServer.Reply.status(result[0].equals("1") ? 1 : 0, result[1]);
                }
                JSONArray orders = new JSONArray(call.param("orders"));
                JSONArray results = new JSONArray();
                for (int i = 0; i < orders.length(); i++) {
                    String[] result = book(call, stored, orders.getJSONObject(i)::optString);
                    results.put(new JSONObject().put("status", Integer.parseInt(result[0])).put("message", result[1]));
                }
                return PlatformServer.Reply.json(new JSONObject().put("multOrdersArray", results));
            }
            case "Checkorder": {
                JSONArray rows = new JSONArray();
                JSONArray orders = stored.getJSONArray("orders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    if (active(o, call.param("inst_id"), call.param("date"), call.param("time"))) {
                        rows.put(new JSONObject().put("groupid", o.getString("user")).put("person", String.valueOf(o.getInt("people"))));
                    }
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("result", rows));
            }
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }

    /** Books one slot from an order's fields; {"1", message} when booked, {"0", why not} when refused. */
    private static String[] book(PlatformServer.Call call, JSONObject stored, Function<String, String> field) throws JSONException {
        JSONObject user = account(call, field.apply("faccount"));
        JSONObject f = facility(stored, field.apply("f_no"));
        if (user == null || f == null) return new String[] {"0", user == null ? "公設帳號不存在" : "找不到這項公設"};
        String date = field.apply("resdate"), begin = field.apply("begintime"), end = field.apply("endtime");
        if (!begin.matches("\\d\\d:\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d:\\d\\d")) {
            return new String[] {"0", "時段格式錯誤：" + begin + " ~ " + end};
        }
        String time = begin.substring(0, 5) + "-" + end.substring(0, 5);
        if (!open(f, date, time)) return new String[] {"0", date + " " + time + " 不開放預約"};
        boolean box = f.getInt("is_box") == 1;
        int people = box ? 999 : field.apply("peoplenum").matches("\\d{1,3}") ? Integer.parseInt(field.apply("peoplenum")) : 0;
        if (!box && (people < 1 || people > f.getInt("max_person"))) {
            return new String[] {"0", "預約人數需為 1 至 " + f.getInt("max_person") + " 人"};
        }
        int left = left(stored, f, date, time);
        if (left <= 0) return new String[] {"0", box ? "此時段已包廂" : "此時段名額已滿"};
        if (!box && people > left) return new String[] {"0", "此時段僅剩 " + left + " 位"};
        int cost = box ? f.getInt("use_box_point") : f.getInt("point") * (f.getInt("point_by_person") == 0 ? 1 : people);
        // pointkind 0-5: 不限制, 大樓贈點, 儲值點數, then the same three with 月卡
        int kind = field.apply("pointkind").matches("[0-5]") ? Integer.parseInt(field.apply("pointkind")) % 3 : -1;
        if (kind < 0) return new String[] {"0", "點數類型錯誤"};
        JSONObject points = stored.getJSONObject("points").optJSONObject(user.getString("userid"));
        if (points == null) stored.getJSONObject("points").put(user.getString("userid"), points = new JSONObject().put("gift", 0).put("store", 0));
        int gift = points.getInt("gift"), store = points.getInt("store");
        String balance = kind == 1 || (kind == 0 && gift >= cost) ? "gift" : "store";
        if ((balance.equals("gift") ? gift : store) < cost) {
            return new String[] {"0", kind == 1 ? "大樓贈點不足" : kind == 2 ? "儲值點數不足" : "點數不足"};
        }
        points.put(balance, points.getInt(balance) - cost);
        JSONArray orders = stored.getJSONArray("orders");
        int no = 1000;
        for (int i = 0; i < orders.length(); i++) no = Math.max(no, orders.getJSONObject(i).getInt("no"));
        orders.put(new JSONObject().put("no", no + 1).put("user", user.getString("userid")).put("f_no", f.getString("no"))
                .put("date", date).put("time", time).put("people", people).put("points", cost)
                .put("kind", balance.equals("gift") ? "0" : "1").put("status", "未審核").put("qrcode", "PF" + (no + 1))
                .put("desc", field.apply("desc")));
        return new String[] {"1", "預約成功"};
    }

    /** The places a slot has left (a box: 1 until anyone books it). */
    private static int left(JSONObject stored, JSONObject f, String date, String time) throws JSONException {
        int taken = 0;
        JSONArray orders = stored.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (active(o, f.getString("no"), date, time)) taken += o.getInt("people");
        }
        return f.getInt("is_box") == 1 ? (taken > 0 ? 0 : 1) : f.getInt("places") - taken;
    }

    private static boolean active(JSONObject order, String fNo, String date, String time) throws JSONException {
        return order.getString("f_no").equals(fNo) && order.getString("date").equals(date)
                && order.getString("time").equals(time) && !order.getString("status").equals("已取消/退回");
    }

    /** Whether the facility takes bookings for this day and slot. */
    private static boolean open(JSONObject f, String date, String time) throws JSONException {
        JSONArray slots = f.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            if (slots.getString(i).equals(time)) return days(f).contains(date);
        }
        return false;
    }

    /** The bookable days: today and the days after, valid_days in all. */
    private static java.util.List<String> days(JSONObject f) throws JSONException {
        java.util.List<String> days = new java.util.ArrayList<>();
        for (int i = 0; i < f.getInt("valid_days"); i++) days.add(LocalDate.now().plusDays(i).toString());
        return days;
    }

    private static JSONObject facility(JSONObject stored, String no) throws JSONException {
        JSONArray all = stored.getJSONArray("facilities");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("no").equals(no)) return all.getJSONObject(i);
        }
        return null;
    }

    /** The user whose account is the app's public account (faccount). */
    private static JSONObject account(PlatformServer.Call call, String account) throws JSONException {
        JSONArray users = call.community.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("account").equals(account)) return users.getJSONObject(i);
        }
        return null;
    }
}
