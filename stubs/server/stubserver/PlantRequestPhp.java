/*
 * Stand-in platform server: {publicpath}/public/PlantRequest.php, mode=PlantRequest (植栽維養), keyed by
 * "func": getOrderList lists the bookings of account "faccount"; cancelOrder cancels booking "orderno" of
 * user "userid" while it is unreviewed; getFacilityInfo names the plant items with their slots and open
 * dates; confirmTime gives an item's slots on a date, a full one marked 額滿; orderFacility books a slot,
 * refused for a date the item isn't open or a full slot. Data: the community's "plant" in seed.json
 * (items with their slots, open days counted from today and places a slot; orders, dated or a day from
 * today).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

class PlantRequestPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject plant = call.community.optJSONObject("plant");
        if (!call.param("mode").equals("PlantRequest") || plant == null) return PlatformServer.Reply.status(0, "不支援的功能");
        JSONArray items = plant.getJSONArray("items");
        JSONArray orders = plant.getJSONArray("orders");
        switch (call.param("func")) {
            case "getOrderList": {
                JSONObject user = account(call);
                if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    if (!o.getString("user").equals(user.getString("userid"))) continue;
                    rows.put(new JSONObject().put("order_no", o.getString("no")).put("order_date", date(o))
                            .put("order_time", o.getString("slot")).put("order_fname", item(items, o.getString("item")).getString("name"))
                            .put("order_status", o.getString("status")));
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
            }
            case "cancelOrder": {
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    if (!o.getString("no").equals(call.param("orderno")) || !o.getString("user").equals(call.param("userid"))) continue;
                    if (!o.getString("status").startsWith("未審")) return PlatformServer.Reply.status(0, "預約已" + o.getString("status") + "，無法取消");
                    o.put("status", "已取消");
                    return PlatformServer.Reply.status(1, "已取消預約");
                }
                return PlatformServer.Reply.status(0, "找不到預約");
            }
            case "getFacilityInfo": {
                JSONObject user = account(call);
                JSONArray rows = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    rows.put(new JSONObject().put("facility_no", item.getString("no")).put("facility_name", item.getString("name"))
                            .put("facility_time", item.getString("slots")).put("facility_days", String.join(",", days(item))));
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows)
                        .put("gift_points", user == null ? 0 : user.optInt("gift_points"))
                        .put("store_points", user == null ? 0 : user.optInt("store_points")));
            }
            case "confirmTime": {
                JSONObject item = item(items, call.param("f_no"));
                String date = call.param("resdate");
                if (item == null || !days(item).contains(date)) return closed(item, date);
                StringBuilder slots = new StringBuilder();
                for (String slot : item.getString("slots").split(",")) {
                    slots.append(slots.length() == 0 ? "" : ",").append(slot).append(full(orders, item, date, slot) ? "(額滿)" : "");
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("facility_time", slots.toString()));
            }
            case "orderFacility": {
                JSONObject user = account(call);
                if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
                JSONObject item = item(items, call.param("f_no"));
                String date = call.param("resdate");
                if (item == null || !days(item).contains(date)) return closed(item, date);
                // the times as HH:mm:00; a slot marked (額滿) is sent as e.g. 12:00(額滿):00: its HH:mm counts
                String slot = call.param("begintime").replaceAll("^(\\d\\d:\\d\\d).*", "$1") + "-" + call.param("endtime").replaceAll("^(\\d\\d:\\d\\d).*", "$1");
                if (!("," + item.getString("slots") + ",").contains("," + slot + ",")) {
                    return PlatformServer.Reply.status(0, item.getString("name") + "沒有 " + slot + " 這個時段");
                }
                if (full(orders, item, date, slot)) {
                    return PlatformServer.Reply.status(0, item.getString("name") + " " + date + " " + slot + " 已額滿");
                }
                int no = 0;
                for (int i = 0; i < orders.length(); i++) no = Math.max(no, Integer.parseInt(orders.getJSONObject(i).getString("no").substring(2)));
                orders.put(new JSONObject().put("no", String.format("PL%03d", no + 1)).put("user", user.getString("userid"))
                        .put("item", item.getString("no")).put("date", date).put("slot", slot).put("status", "未審核"));
                return PlatformServer.Reply.status(1, "預約成功");
            }
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }

    /** The user whose account is the call's faccount (the public account the app keeps), or null. */
    private static JSONObject account(PlatformServer.Call call) throws JSONException {
        JSONArray users = call.community.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("account").equals(call.param("faccount"))) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject item(JSONArray items, String no) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("no").equals(no)) return items.getJSONObject(i);
        }
        return null;
    }

    /** The dates an item is open, each a number of days from today. */
    private static java.util.List<String> days(JSONObject item) throws JSONException {
        java.util.List<String> dates = new java.util.ArrayList<>();
        JSONArray days = item.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) dates.add(LocalDate.now().plusDays(days.getInt(i)).toString());
        return dates;
    }

    /** An order's date: stored, or a number of days from today. */
    private static String date(JSONObject order) throws JSONException {
        return order.has("date") ? order.getString("date") : LocalDate.now().plusDays(order.getInt("day")).toString();
    }

    /** Whether the bookings not cancelled fill the item's places in that slot on that date. */
    private static boolean full(JSONArray orders, JSONObject item, String date, String slot) throws JSONException {
        int taken = 0;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("item").equals(item.getString("no")) && date(o).equals(date) && o.getString("slot").equals(slot)
                    && !o.getString("status").equals("已取消")) taken++;
        }
        return taken >= item.getInt("places");
    }

    private static PlatformServer.Reply closed(JSONObject item, String date) throws JSONException {
        return PlatformServer.Reply.status(0, item == null ? "找不到植栽項目" : item.getString("name") + " " + date + " 不開放預約");
    }
}
