/*
 * Stand-in platform server: nsst/mobile/SocialPlace.php. mode=SocialPlace lists the community's votes
 * (getComVote) and the user's own ads (getRentSale 房屋租售, getSecondHand 二手商品), newest first;
 * func=getRentSale_AddItems / getSecondHand_AddItems is the page that adds an ad for user_id (a form
 * for that user; its post stores the ad). Every other call is a web page (WebPage).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

class SocialPlacePhp implements PlatformServer.Endpoint {

    private final WebPage page = new WebPage("SocialPlace.php");

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        String func = call.param("func");
        if (func.endsWith("_AddItems")) return addPage(call, func.substring(0, func.length() - "_AddItems".length()));
        if (!call.param("mode").equals("SocialPlace")) return page.handle(call);
        JSONArray stored = CommunityNewsPhp.list(call, "SocialPlace.php", func);
        if (stored == null) return PlatformServer.Reply.status(0, "不支援的功能");
        if (func.equals("getComVote")) return CommunityNewsPhp.rows(stored, "_", "id", "date", "proposer", "title", "content");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).getString("user").equals(call.param("userid"))) mine.put(stored.getJSONObject(i));
        }
        return CommunityNewsPhp.rows(mine, "_", "id", "date", func.equals("getRentSale") ? "type" : "price", "title", "content");
    }

    /** The add page of getRentSale / getSecondHand for user_id: the form, or its post stored as the user's ad. */
    private static PlatformServer.Reply addPage(PlatformServer.Call call, String list) throws JSONException {
        JSONArray stored = CommunityNewsPhp.list(call, "SocialPlace.php", list);
        JSONObject user = call.user(call.param("user_id"));
        if (stored == null || user == null) return PlatformServer.Reply.html("使用者不存在");
        boolean rent = list.equals("getRentSale");
        String title = call.param("title").trim();
        StringBuilder body = new StringBuilder("<h3>" + user.getString("name") + " 您好</h3>");
        if (call.params.containsKey("title") && !title.isEmpty()) {
            int id = 0;
            for (int i = 0; i < stored.length(); i++) id = Math.max(id, stored.getJSONObject(i).getInt("id"));
            stored.put(new JSONObject().put("id", id + 1).put("user", user.getString("userid"))
                    .put("date", LocalDate.now().toString()).put(rent ? "type" : "price", call.param(rent ? "type" : "price"))
                    .put("title", title).put("content", "<p>" + escape(call.param("content")) + "</p>"));
            body.append("<p>已刊登「").append(escape(title)).append("」</p>");
        } else if (call.params.containsKey("title")) {
            body.append("<p>").append(rent ? "主旨" : "品名").append("不可為空值</p>");
        }
        int mine = 0;
        for (int i = 0; i < stored.length(); i++) if (stored.getJSONObject(i).getString("user").equals(user.getString("userid"))) mine++;
        body.append("<p>您刊登中的").append(rent ? "房屋" : "二手商品").append("：").append(mine).append(" 則</p>")
                .append("<form method=\"post\" action=\"SocialPlace.php\"><input type=\"hidden\" name=\"func\" value=\"")
                .append(list).append("_AddItems\"><input type=\"hidden\" name=\"user_id\" value=\"").append(user.getString("userid"))
                .append("\">").append(rent ? "主旨" : "品名").append(" <input name=\"title\"><br>")
                .append(rent ? "房屋狀態 <select name=\"type\"><option>出租</option><option>出售</option></select>"
                        : "價格 <input name=\"price\" type=\"number\">")
                .append("<br>內容 <textarea name=\"content\"></textarea><br><input type=\"submit\" value=\"刊登\"></form>");
        return PlatformServer.Reply.html(body.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
