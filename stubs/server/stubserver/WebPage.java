/*
 * Stand-in platform server: the web pages DetailWebView posts to (CommonList.php, CommunityNews.php,
 * SocialPlace.php, ComService.php, ActivityPublish.php, Order.php), keyed by "func". Each answers an
 * HTML page for the user named by user_id (an advert's link sends userid): the user's name, then the
 * user's points (總覽, 點數管理), household members (成員管理) or the community's items for that func
 * on that endpoint; a *_Global page lists the *_Area items of every community.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


class WebPage implements PlatformServer.Endpoint {

    private final String endpoint;

    WebPage(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        String func = call.param("func");
        JSONObject funcs = call.community.getJSONObject("pages").optJSONObject(endpoint);
        String area = func.replace("_Global", "_Area");
        if (funcs == null || !funcs.has(area)) return PlatformServer.Reply.html("不支援的功能");
        JSONObject user = call.user(call.params.containsKey("user_id") ? call.param("user_id") : call.param("userid"));
        if (user == null) return PlatformServer.Reply.html("使用者不存在");

        StringBuilder body = new StringBuilder("<h3>" + user.getString("name") + " 您好</h3>");
        boolean points = func.equals("getOverview") || func.equals("getPointManage");
        if (points) {
            body.append("<p>").append(call.community.getString("comname")).append("　點數：")
                    .append(user.optInt("points")).append("</p>");
        }
        JSONArray items;
        if (func.equals("getMemberManage")) {
            items = user.optJSONArray("members");
        } else if (func.endsWith("_Global")) {
            items = new JSONArray();
            JSONArray all = call.server.communities();
            for (int i = 0; i < all.length(); i++) {
                JSONObject there = all.getJSONObject(i).getJSONObject("pages").optJSONObject(endpoint);
                JSONArray found = there == null ? null : there.optJSONArray(area);
                for (int j = 0; found != null && j < found.length(); j++) items.put(found.get(j));
            }
        } else {
            items = funcs.getJSONArray(func);
        }
        if (items != null && items.length() > 0) {
            body.append("<ul>");
            for (int i = 0; i < items.length(); i++) body.append("<li>").append(items.getString(i)).append("</li>");
            body.append("</ul>");
        } else if (!points) {
            body.append("<p>目前沒有資料</p>");
        }
        return PlatformServer.Reply.html(body.toString());
    }
}
