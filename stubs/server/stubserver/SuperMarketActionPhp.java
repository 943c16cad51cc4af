/*
 * Stand-in store server: {store path}/nsst/mobile/SuperMarketAction.php, JSON bodies keyed by "action", the
 * member being "user_id" (the store member id SuperMarket.php gave): getMember (name, e-mail, mobile),
 * getPointData (the member's free points), getItemList (the goods on sale of a class, or the top ones, from
 * skip, take of them), getItemData (one goods with its merchant and class), getMerchantData (a merchant and
 * its goods), setShoppingCart (puts a goods in the member's cart; one already there stays once: the
 * quantity is chosen at checkout), getShoppingCart (the cart by merchant), setCheckOut (an order of the
 * cart's goods of one merchant in the quantities sent: the free points used up to the goods' points if
 * asked, the rest to pay; the stock lowered, the goods taken out of the cart) and getShoppingOrder (the
 * member's orders, newest first). A refusal is status "0" and a message. Pictures are the goods' files under
 * the store's image/ path, given as "<count>;<file>,<file>". Data: the "store" block of seed.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

class SuperMarketActionPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject store = call.community;
        String action = call.param("action");
        switch (action) {
            case "getItemList": {
                boolean top = call.param("top").equals("true");
                String cls = call.params.get("class");
                List<JSONObject> found = goods(store, g -> (cls == null || g.optString("class_id").equals(cls))
                        && (!top || g.optString("is_top").equals("1")));
                int skip = Integer.parseInt(call.param("skip").isEmpty() ? "0" : call.param("skip"));
                int take = Integer.parseInt(call.param("take").isEmpty() ? "50" : call.param("take"));
                JSONArray item = new JSONArray();
                for (int i = skip; i < found.size() && i < skip + take; i++) item.put(item(found.get(i)));
                return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("item", item));
            }
            case "getItemData": {
                JSONObject g = byId(store.getJSONArray("goods"), call.param("item_id"));
                if (g == null) return refuse("找不到商品");
                JSONObject m = byId(store.getJSONArray("merchants"), g.getString("merchant_id"));
                JSONObject data = item(g).put("created_at", g.getString("created_at")).put("updated_at", g.getString("updated_at"))
                        .put("merchant_name", m.getString("name")).put("merchant_status", m.getString("status"))
                        .put("mid", m.getString("id")).put("merchant_image", m.getString("image"))
                        .put("class_name", store.getJSONObject("classes").getString(g.getString("class_id")));
                return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("data", data));
            }
            case "getMerchantData": {
                JSONObject m = byId(store.getJSONArray("merchants"), call.param("merchant_id"));
                if (m == null) return refuse("找不到商家");
                JSONArray item = new JSONArray();
                for (JSONObject g : goods(store, g -> g.optString("merchant_id").equals(m.optString("id")))) item.put(item(g));
                return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("data", new JSONObject()
                        .put("name", m.getString("name")).put("description", m.getString("description"))
                        .put("image", m.getString("image"))).put("item", item));
            }
            default:
                break;
        }
        JSONObject member = byId(store.getJSONArray("members"), call.param("user_id"));
        if (member == null) return refuse("請重新進入商城");
        JSONArray carts = store.getJSONArray("carts");
        switch (action) {
            case "getMember":
                return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("data", new JSONObject()
                        .put("name", member.getString("name")).put("email", member.getString("email"))
                        .put("mobile", member.getString("mobile"))));
            case "getPointData":
                return PlatformServer.Reply.json(new JSONObject().put("status", "1")
                        .put("point_data", new JSONObject().put("free_point", String.valueOf(member.getInt("free_point")))));
            case "setShoppingCart": {
                JSONObject g = byId(store.getJSONArray("goods"), call.param("item_id"));
                if (g == null || !g.getString("status").equals("1")) return refuse("商品已下架");
                if (!g.getString("merchant_id").equals(call.param("merchant_id"))) return refuse("商品不屬於這個商家");
                if (cart(store, member, g.getString("id")) < 0) {
                    carts.put(new JSONObject().put("member", member.getString("id")).put("item", g.getString("id")));
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", "1"));
            }
            case "getShoppingCart": {
                JSONArray data = new JSONArray();
                JSONArray merchants = store.getJSONArray("merchants");
                for (int i = 0; i < merchants.length(); i++) {
                    JSONObject m = merchants.getJSONObject(i);
                    JSONArray items = new JSONArray();
                    for (JSONObject g : goods(store, g -> g.optString("merchant_id").equals(m.optString("id")))) {
                        if (cart(store, member, g.getString("id")) < 0) continue;
                        items.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                                .put("number", g.getInt("number")).put("price", g.getInt("price")).put("point", g.getInt("point"))
                                .put("sale", g.getInt("sale")).put("image", image(g)).put("status", g.getString("status")));
                    }
                    if (items.length() > 0) {
                        data.put(new JSONObject().put("name", m.getString("name")).put("merchant_id", m.getString("id"))
                                .put("status", m.getString("status")).put("item_array", items));
                    }
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("data", data));
            }
            case "setCheckOut":
                return checkOut(store, member, call);
            case "getShoppingOrder": {
                JSONArray orders = store.getJSONArray("orders");
                JSONArray data = new JSONArray();
                for (int i = orders.length() - 1; i >= 0; i--) {
                    JSONObject o = orders.getJSONObject(i);
                    if (!o.getString("member").equals(member.getString("id"))) continue;
                    JSONArray list = new JSONArray();
                    JSONArray items = o.getJSONArray("items");
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject g = byId(store.getJSONArray("goods"), items.getJSONObject(j).getString("id"));
                        list.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("image", image(g))
                                .put("good_name", g.getString("name")).put("cost", items.getJSONObject(j).getInt("price"))
                                .put("amount", items.getJSONObject(j).getInt("number"))
                                .put("class_name", store.getJSONObject("classes").getString(g.getString("class_id"))));
                    }
                    data.put(new JSONObject().put("id", o.getString("id"))
                            .put("name", byId(store.getJSONArray("merchants"), o.getString("merchant_id")).getString("name"))
                            .put("image", list.getJSONObject(0).getString("image")).put("cost", o.getInt("cost"))
                            .put("status", o.getString("status")).put("address", o.getString("address")).put("no", o.getString("no"))
                            .put("use_point", o.getString("use_point")).put("point", o.getInt("point")).put("assess", o.getString("assess"))
                            .put("memo", o.getString("memo")).put("created_at", o.getString("created_at")).put("list_data", list));
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("data", data));
            }
            default:
                return refuse("不支援的功能");
        }
    }

    /** An order of the member's cart goods of one merchant; the points used come off the price to pay. */
    private static PlatformServer.Reply checkOut(JSONObject store, JSONObject member, PlatformServer.Call call) throws JSONException {
        if (call.param("address").trim().isEmpty()) return refuse("請填寫收件地址");
        JSONObject sent = new JSONObject(call.param("item").isEmpty() ? "{}" : call.param("item"));
        if (sent.length() == 0) return refuse("沒有要結帳的商品");
        JSONArray items = new JSONArray();
        int price = 0, points = 0;
        for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject g = byId(store.getJSONArray("goods"), id);
            if (g == null || cart(store, member, id) < 0 || !g.getString("merchant_id").equals(call.param("merchant_id"))) {
                return refuse("購物車裡沒有這個商家的商品 " + sent.getJSONObject(id).optString("name"));
            }
            int number = sent.getJSONObject(id).getInt("number");
            if (number < 1 || number > g.getInt("number")) return refuse(g.getString("name") + " 庫存不足");
            items.put(new JSONObject().put("id", id).put("price", g.getInt("price")).put("number", number));
            price += g.getInt("price") * number;
            points += g.getInt("point") * number;
        }
        int used = call.param("use_point").equals("true") ? Math.min(points, member.getInt("free_point")) : 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject g = byId(store.getJSONArray("goods"), items.getJSONObject(i).getString("id"));
            int number = items.getJSONObject(i).getInt("number");
            g.put("number", g.getInt("number") - number).put("sale", g.getInt("sale") + number);
            store.getJSONArray("carts").remove(cart(store, member, g.getString("id")));
        }
        member.put("free_point", member.getInt("free_point") - used);
        JSONArray orders = store.getJSONArray("orders");
        int id = 0;
        for (int i = 0; i < orders.length(); i++) id = Math.max(id, orders.getJSONObject(i).getInt("id"));
        String no = String.format("SM%04d", id + 1);
        orders.put(new JSONObject().put("id", String.valueOf(id + 1)).put("no", no).put("member", member.getString("id"))
                .put("merchant_id", call.param("merchant_id")).put("address", call.param("address")).put("memo", call.param("memo"))
                .put("status", price - used == 0 ? "1" : "0").put("use_point", used > 0 ? "1" : "0").put("point", used)
                .put("cost", price - used).put("assess", "0")
                .put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).put("items", items));
        return PlatformServer.Reply.json(new JSONObject().put("status", "1").put("message", "訂單 " + no + " 已成立").put("no", no));
    }

    static PlatformServer.Reply refuse(String message) throws JSONException {
        return PlatformServer.Reply.json(new JSONObject().put("status", "0").put("message", message));
    }

    /** The goods on sale that pass the filter, in the store's order. */
    static List<JSONObject> goods(JSONObject store, Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = store.getJSONArray("goods");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getString("status").equals("1") && (filter == null || filter.test(g))) out.add(g);
        }
        return out;
    }

    /** A goods' pictures as the store gives them: their count, then the files. */
    static String image(JSONObject goods) throws JSONException {
        JSONArray files = goods.getJSONArray("images");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) names.add(files.getString(i));
        return files.length() + ";" + String.join(",", names);
    }

    /** A goods as the lists give it. */
    private static JSONObject item(JSONObject g) throws JSONException {
        return new JSONObject().put("id", g.getString("id")).put("merchant_id", g.getString("merchant_id"))
                .put("class_id", g.getString("class_id")).put("name", g.getString("name")).put("number", g.getInt("number"))
                .put("price", g.getInt("price")).put("point", g.getInt("point")).put("sale", g.getInt("sale"))
                .put("description", g.getString("description")).put("image", image(g)).put("is_top", g.getString("is_top"))
                .put("status", g.getString("status"));
    }

    private static JSONObject byId(JSONArray rows, String id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i);
        return null;
    }

    /** The place of the goods in the member's cart, or -1. */
    private static int cart(JSONObject store, JSONObject member, String item) throws JSONException {
        JSONArray carts = store.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject c = carts.getJSONObject(i);
            if (c.getString("member").equals(member.getString("id")) && c.getString("item").equals(item)) return i;
        }
        return -1;
    }
}
