/*
 * Stand-in platform server: nsst/mobile/Email.php, Guest.php and Keeper.php (郵件, 訪客, 寄物查詢), one
 * list each (mode Email/Guest/Keeper with its func): the items of community.items.<feature> addressed to
 * the user (or to all), each with its page (_body, Base64 HTML). The list is what the user reads: the
 * items it serves count as read, so the home page's counts (LoginPhp.unread) drop.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class MailPhp implements PlatformServer.Endpoint {

    private final String mode, func, feature, senderLabel;

    MailPhp(String mode, String func, String feature, String senderLabel) {
        this.mode = mode;
        this.func = func;
        this.feature = feature;
        this.senderLabel = senderLabel;
    }

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        if (!call.param("mode").equals(mode) || !call.param("func").equals(func)) return PlatformServer.Reply.status(0, "不支援的功能");
        if (!call.param("comid").equals(call.community.getString("comid")) || call.user(call.param("userid")) == null) {
            return PlatformServer.Reply.status(0, "使用者不存在");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject item : read(call.community, feature, call.param("userid"))) {
            String page = "<h3>" + item.getString("title") + "</h3><p>" + senderLabel + "：" + item.getString("sender")
                    + "<br>物品：" + item.getString("article") + "<br>日期：" + item.getString("date")
                    + "<br>辦理狀況：" + item.getString("status") + "</p>";
            rows.put(new JSONObject().put("_id", item.getInt("id")).put("_date", item.getString("date"))
                    .put("_sender", item.getString("sender")).put("_article", item.getString("article"))
                    .put("_status", item.getString("status")).put("_body", base64(page)));
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
    }

    /** The feature's items addressed to the user (or to all), newest first; the user has now read them. */
    static List<JSONObject> read(JSONObject community, String feature, String userid) throws JSONException {
        JSONArray items = community.getJSONObject("items").optJSONArray(feature);
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String to = item.optString("to", "all");
            if (!to.equals("all") && !to.equals(userid)) continue;
            if (!item.has("read")) item.put("read", new JSONArray());
            JSONArray read = item.getJSONArray("read");
            boolean seen = false;
            for (int j = 0; j < read.length(); j++) seen |= read.getString(j).equals(userid);
            if (!seen) read.put(userid);
            mine.add(item);
        }
        mine.sort((a, b) -> a.optString("date").equals(b.optString("date"))
                ? b.optInt("id") - a.optInt("id") : b.optString("date").compareTo(a.optString("date")));
        return mine;
    }

    static String base64(String html) {
        return Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
    }
}
