/*
 * Stand-in platform server: nsst/mobile/AutoReception.php (自助訪客系統), keyed by "mode": guestList lists
 * the visitor bookings made to user "user_id"; cancelGuestApply cancels that user's booking
 * "guest_apply_id" (status "4"), refused when it is not theirs or already cancelled; guestApply names the
 * community's residents a visitor may visit; saveGuestApply (a JSON body) books a visit to resident
 * "user_id" with its own QR code, refused for an unknown resident, a bad or past date, an end hour not
 * after the start or no head count. Data: the community's "reception" in seed.json (residents; bookings,
 * each with its visitee, date, start and end, guest, phone, head count, QR code and status).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;

class AutoReceptionPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject reception = call.community.optJSONObject("reception");
        if (reception == null) return PlatformServer.Reply.status(0, "不支援的功能");
        JSONArray residents = reception.getJSONArray("residents");
        JSONArray bookings = reception.getJSONArray("bookings");
        String userid = call.param("user_id");
        switch (call.param("mode")) {
            case "guestList": {
                JSONArray rows = new JSONArray();
                for (int i = 0; i < bookings.length(); i++) {
                    JSONObject b = bookings.getJSONObject(i);
                    if (!b.getString("user").equals(userid)) continue;
                    rows.put(new JSONObject().put("id", b.getString("id")).put("user_id", b.getString("user"))
                            .put("reserve_date", b.getString("date")).put("com_name", call.community.getString("comname"))
                            .put("guest_name", b.getString("guest")).put("time_start", b.getJSONArray("times").getString(0))
                            .put("time_end", b.getJSONArray("times").getString(1)).put("guest_phone", b.getString("phone"))
                            .put("amount", b.getString("amount")).put("QRCode", b.getString("QRCode")).put("status", b.getString("status")));
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("data", rows));
            }
            case "cancelGuestApply": {
                for (int i = 0; i < bookings.length(); i++) {
                    JSONObject b = bookings.getJSONObject(i);
                    if (!b.getString("id").equals(call.param("guest_apply_id")) || !b.getString("user").equals(userid)) continue;
                    if (b.getString("status").equals("4")) return PlatformServer.Reply.status(0, "此訪客預約已取消");
                    b.put("status", "4");
                    return PlatformServer.Reply.status(1, "已取消 " + b.getString("date") + " " + b.getString("guest") + " 的訪客預約");
                }
                return PlatformServer.Reply.status(0, "找不到訪客預約");
            }
            case "guestApply": {
                if (call.user(userid) == null) return PlatformServer.Reply.status(0, "使用者不存在");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < residents.length(); i++) {
                    JSONObject r = residents.getJSONObject(i);
                    rows.put(new JSONObject().put("id", r.getString("id")).put("username", r.getString("account"))
                            .put("name", r.getString("name")).put("tel", r.getString("tel")).put("groupid", r.getString("door")));
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("user_data", rows));
            }
            case "saveGuestApply": {
                JSONObject visitee = null;
                for (int i = 0; i < residents.length(); i++) {
                    if (residents.getJSONObject(i).getString("id").equals(userid)) visitee = residents.getJSONObject(i);
                }
                if (visitee == null) return PlatformServer.Reply.status(0, "找不到受訪者");
                LocalDate date;
                LocalTime start, end;
                try {
                    String[] ymd = call.param("reserve_date").split("-"); // sent unpadded, e.g. 2024-9-5
                    date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                    JSONArray times = new JSONArray(call.param("reserve_time"));
                    start = LocalTime.parse(times.getString(0));
                    end = LocalTime.parse(times.getString(1));
                } catch (RuntimeException | JSONException e) { // a short or non-numeric date, a bad time
                    return PlatformServer.Reply.status(0, "來訪日期或時間格式錯誤");
                }
                if (date.isBefore(LocalDate.now())) return PlatformServer.Reply.status(0, "來訪日期 " + date + " 已過");
                if (!end.isAfter(start)) return PlatformServer.Reply.status(0, "結束時間 " + end + " 須晚於起始時間 " + start);
                if (!call.param("amount").matches("0*[1-9][0-9]{0,2}")) return PlatformServer.Reply.status(0, "來訪人數至少 1 人");
                int id = 0;
                for (int i = 0; i < bookings.length(); i++) id = Math.max(id, Integer.parseInt(bookings.getJSONObject(i).getString("id")));
                String no = String.valueOf(id + 1);
                String code = String.format("RV%04d%04X", id + 1, (date + call.param("guest_phone")).hashCode() & 0xFFFF);
                bookings.put(new JSONObject().put("id", no).put("user", userid).put("date", date.toString())
                        .put("times", new JSONArray().put(start.toString()).put(end.toString())).put("guest", call.param("guest_name"))
                        .put("phone", call.param("guest_phone")).put("email", call.param("email"))
                        .put("amount", String.valueOf(Integer.parseInt(call.param("amount")))).put("QRCode", code).put("status", "1"));
                return PlatformServer.Reply.status(1, "已預約 " + date + " " + start + "～" + end + " 拜訪" + visitee.getString("name")
                        + "，訪客 QR 碼：" + code);
            }
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }
}
