/*
 * Stand-in platform server: nsst/mobile/CommunityNews.php. mode=CommunityNews lists one kind of post
 * (func news: the community's news items, the ones the home page counts; meeting, activity, account,
 * tender, coupon, news_government: the community's lists), newest first, and signs a user up for an
 * activity (signedActivity). func=news_view_count counts a news item's views and marks it read for
 * the user. Every other call is a web page (WebPage).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class CommunityNewsPhp implements PlatformServer.Endpoint {

    private final WebPage page = new WebPage("CommunityNews.php");

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        String func = call.param("func");
        if (func.equals("news_view_count")) return viewed(call);
        if (!call.param("mode").equals("CommunityNews")) return page.handle(call);
        if (func.equals("signedActivity")) return signUp(call);
        JSONArray stored;
        if (func.equals("news")) {
            stored = new JSONArray();
            JSONArray news = call.community.getJSONObject("items").optJSONArray("news");
            for (int i = 0; news != null && i < news.length(); i++) {
                String to = news.getJSONObject(i).optString("to", "all");
                if (to.equals("all") || to.equals(call.param("userid"))) stored.put(news.getJSONObject(i));
            }
        } else {
            stored = list(call, "CommunityNews.php", func);
        }
        if (stored == null) return PlatformServer.Reply.status(0, "不支援的功能");
        return rows(stored, "news_", "id", "date", "type", "title", "body", "safe");
    }

    /** The community's stored rows of one endpoint's func, or null. */
    static JSONArray list(PlatformServer.Call call, String endpoint, String func) throws JSONException {
        JSONObject lists = call.community.optJSONObject("lists");
        JSONObject funcs = lists == null ? null : lists.optJSONObject(endpoint);
        return funcs == null ? null : funcs.optJSONArray(func);
    }

    /**
     * The list envelope the app reads: each stored row, newest first, under prefix + field; id is a
     * number, body, content and safe are sent Base64-encoded (the app decodes them).
     */
    static PlatformServer.Reply rows(JSONArray stored, String prefix, String... fields) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) sorted.add(stored.getJSONObject(i));
        sorted.sort((a, b) -> {
            int byDate = b.optString("date").compareTo(a.optString("date"));
            return byDate != 0 ? byDate : b.optInt("id") - a.optInt("id");
        });
        JSONArray out = new JSONArray();
        for (JSONObject row : sorted) {
            JSONObject o = new JSONObject();
            for (String f : fields) {
                boolean coded = f.equals("body") || f.equals("content") || f.equals("safe");
                o.put(prefix + f, f.equals("id") ? row.getInt(f) : coded ? base64(row.optString(f)) : row.optString(f));
            }
            out.put(o);
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", out));
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject find(JSONArray rows, String id) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).getInt("id")).equals(id)) return rows.getJSONObject(i);
        }
        return null;
    }

    /** news_view_count: one more view of the item, which the user has now read. */
    private static PlatformServer.Reply viewed(PlatformServer.Call call) throws JSONException {
        JSONObject item = find(call.community.getJSONObject("items").optJSONArray("news"), call.param("newsid"));
        if (item == null || call.user(call.param("userid")) == null) return PlatformServer.Reply.status(0, "找不到公告");
        item.put("views", item.optInt("views") + 1);
        if (!item.has("read")) item.put("read", new JSONArray());
        JSONArray read = item.getJSONArray("read");
        boolean seen = false;
        for (int i = 0; i < read.length(); i++) seen |= read.getString(i).equals(call.param("userid"));
        if (!seen) read.put(call.param("userid"));
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("views", item.getInt("views")));
    }

    /** signedActivity: the user's head count for the activity, once, within its places. */
    private static PlatformServer.Reply signUp(PlatformServer.Call call) throws JSONException {
        JSONObject activity = find(list(call, "CommunityNews.php", "activity"), call.param("activityid"));
        JSONObject user = call.user(call.param("userid"));
        if (activity == null || user == null) return PlatformServer.Reply.status(0, "找不到活動");
        int amount;
        try {
            amount = Integer.parseInt(call.param("amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount < 1) return PlatformServer.Reply.status(0, "報名人數「" + call.param("amount") + "」不正確");
        if (!activity.has("signed")) activity.put("signed", new JSONObject());
        JSONObject signed = activity.getJSONObject("signed");
        if (signed.has(user.getString("userid"))) {
            return PlatformServer.Reply.status(0, user.getString("name") + " 已報名「" + activity.getString("title")
                    + "」" + signed.getInt(user.getString("userid")) + " 人");
        }
        int taken = 0;
        for (java.util.Iterator<String> it = signed.keys(); it.hasNext(); ) taken += signed.getInt(it.next());
        if (activity.has("places") && taken + amount > activity.getInt("places")) {
            return PlatformServer.Reply.status(0, "「" + activity.getString("title") + "」只剩 " + (activity.getInt("places") - taken) + " 個名額");
        }
        signed.put(user.getString("userid"), amount);
        return PlatformServer.Reply.status(1, user.getString("name") + " 報名「" + activity.getString("title") + "」" + amount + " 人完成");
    }
}
