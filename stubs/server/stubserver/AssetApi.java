/*
 * Stand-in platform server: the route group api/asset/assets/ (設備資訊, QrcodeViwer's GETs). The data:
 * community.assets in seed.json, each asset with its id, name, place and maintenance records. An asset's
 * sticker holds the address of its page (…/api/asset/assets/show?id=N), from which the app reads the id.
 *   showAll     the community's assets, a top-level JSON array of {id, name, place}
 *   show?id=    one asset's page: its name, place and maintenance records, newest first
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class AssetApi implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONArray assets = call.community.optJSONArray("assets");
        if (assets == null) assets = new JSONArray();
        switch (call.route.substring("asset/assets/".length())) {
            case "showAll":
                JSONArray rows = new JSONArray();
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject a = assets.getJSONObject(i);
                    rows.put(new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name")).put("place", a.getString("place")));
                }
                return new PlatformServer.Reply("application/json; charset=utf-8", rows.toString().getBytes(StandardCharsets.UTF_8));
            case "show":
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject a = assets.getJSONObject(i);
                    if (String.valueOf(a.getInt("id")).equals(call.param("id"))) return page(a);
                }
                return PlatformServer.Reply.html("<p>找不到這項設備</p>");
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }

    /** An asset's page: its name and place, then its maintenance records, newest first. */
    private static PlatformServer.Reply page(JSONObject asset) throws JSONException {
        StringBuilder body = new StringBuilder("<h2>" + asset.getString("name") + "</h2><p>設置地點：" + asset.getString("place")
                + "</p><table><tr><th>日期</th><th>保養紀錄</th></tr>");
        JSONArray records = asset.getJSONArray("records");
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject r = records.getJSONObject(i);
            body.append("<tr><td>").append(r.getString("date")).append("</td><td>").append(r.getString("work")).append("</td></tr>");
        }
        return PlatformServer.Reply.html(body.append("</table>").toString());
    }
}
