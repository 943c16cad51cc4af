/*
 * Stand-in store server: {store path}/nsst/mobile/SuperMarket.php, the store's entry (a JSON body, no action):
 * the store member of the community "code" and its user "user_id" (user_data.id, which the app then sends as
 * user_id in every SuperMarketAction.php call) and the goods on sale ("product"); a user the store keeps no
 * member for is refused. Data: the "store" block of seed.json (SuperMarketActionPhp reads the same).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SuperMarketPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject store = call.community;
        JSONObject member = null;
        JSONArray members = store.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("code").equals(call.param("code")) && m.getString("user_id").equals(call.param("user_id"))) member = m;
        }
        if (member == null) return SuperMarketActionPhp.refuse("商城沒有 " + call.param("code") + " 社區這位住戶的會員資料");
        JSONArray product = new JSONArray();
        for (JSONObject g : SuperMarketActionPhp.goods(store, null)) {
            product.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                    .put("image", SuperMarketActionPhp.image(g)).put("description", g.getString("description"))
                    .put("is_top", g.getString("is_top")).put("price", g.getInt("price")).put("point", g.getInt("point")));
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", "1")
                .put("user_data", new JSONObject().put("id", member.getString("id")).put("name", member.getString("name")))
                .put("product", product));
    }
}
