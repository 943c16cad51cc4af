/*
 * Stand-in platform server: {publicpath}/public/PubFacility.php (mode=PubFacility), the public facilities:
 * the user's bookings and their cancelling; the booking calls go on to FacilityBooking.
 * getOrderList lists the orders of public account "faccount" newest first (highest order number), a
 * "page" of 10 with totalDataCount and "email" ("0" when the user has no e-mail on file), or all of
 * them under jasonarray without a page; cancelOrder marks order "orderno" of user "userid" 已取消/退回
 * and gives its points back to the balance it was paid from. Data: the community's "pubfacility" in
 * seed.json ("orders", "facilities", "points").
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class PubFacilityPhp implements PlatformServer.Endpoint {

    static final String CANCELLED = "已取消/退回";

    private final FacilityBooking booking = new FacilityBooking();

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        switch (call.param("func")) {
            case "getOrderList":
                return orders(call);
            case "cancelOrder":
                return cancel(call);
            default:
                return booking.handle(call);
        }
    }

    private static PlatformServer.Reply orders(PlatformServer.Call call) throws JSONException {
        JSONObject user = null;
        JSONArray users = call.community.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("account").equals(call.param("faccount"))) user = users.getJSONObject(i);
        }
        if (user == null) return PlatformServer.Reply.json(new JSONObject().put("status", 0).put("message", "查無公設帳號").put("totalDataCount", 0));
        JSONObject stored = call.community.optJSONObject("pubfacility");
        JSONArray orders = stored == null ? new JSONArray() : stored.getJSONArray("orders");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("user").equals(user.getString("userid"))) mine.add(orders.getJSONObject(i));
        }
        mine.sort((a, b) -> Integer.compare(b.optInt("no"), a.optInt("no")));
        JSONArray rows = new JSONArray();
        int page = call.param("page").matches("[1-9][0-9]*") ? Integer.parseInt(call.param("page")) : 0;
        for (int i = page == 0 ? 0 : (page - 1) * 10; i < mine.size() && (page == 0 || i < page * 10); i++) {
            JSONObject o = mine.get(i);
            rows.put(new JSONObject().put("order_no", String.valueOf(o.getInt("no"))).put("order_date", o.getString("date"))
                    .put("order_time", o.getString("time")).put("order_fname", facility(stored, o.getString("f_no")))
                    .put("order_status", o.getString("status")).put("rf_qrcode", o.optString("qrcode")));
        }
        if (page == 0) return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("totalDataCount", mine.size())
                .put("email", user.optString("email").isEmpty() ? "0" : "1").put("data", rows));
    }

    private static String facility(JSONObject stored, String no) throws JSONException {
        JSONArray facilities = stored.getJSONArray("facilities");
        for (int i = 0; i < facilities.length(); i++) {
            if (facilities.getJSONObject(i).getString("no").equals(no)) return facilities.getJSONObject(i).getString("name");
        }
        return "";
    }

    private static PlatformServer.Reply cancel(PlatformServer.Call call) throws JSONException {
        JSONObject stored = call.community.optJSONObject("pubfacility");
        JSONArray orders = stored == null ? new JSONArray() : stored.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!String.valueOf(o.getInt("no")).equals(call.param("orderno"))) continue;
            if (!o.getString("user").equals(call.param("userid"))) return PlatformServer.Reply.status(0, "非本人的預約，無法取消");
            if (o.getString("status").equals(CANCELLED)) return PlatformServer.Reply.status(0, "此預約已取消");
            o.put("status", CANCELLED);
            JSONObject points = stored.getJSONObject("points").getJSONObject(o.getString("user"));
            // an order's kind is the balance it was paid from (as FacilityBooking stores it): "0" gift, "1" store
            String balance = o.getString("kind").equals("1") ? "store" : "gift";
            points.put(balance, points.getInt(balance) + o.getInt("points"));
            return PlatformServer.Reply.status(1, "已取消，退回 " + o.getInt("points") + " 點");
        }
        return PlatformServer.Reply.status(0, "查無此預約");
    }
}
