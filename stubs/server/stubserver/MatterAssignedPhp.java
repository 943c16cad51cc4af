/*
 * Stand-in platform server: nsst/mobile/MatterAssigned.php (交辦事項, 市府交辦), from community.matters.
 * mode=getMatterForm: the choice lists of a new matter (itemarray, importarray, subarray, statusarray);
 * mode=MatterAssigned / MatterAssigned_government: the matters the user filed, newest first, each with
 * its page (_content, Base64 HTML, its pictures at this server's uploads); mode=informMatter /
 * informMatter_government (multipart): files a new matter of that list, dated today.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

class MatterAssignedPhp implements PlatformServer.Endpoint {

    /** A matter's fields as its page shows them. */
    private static final String[][] LABELS = {{"item", "項目"}, {"important", "重要性"}, {"subject", "主旨"},
            {"handler", "交辦對象"}, {"time", "時間"}, {"due", "預計完成"}, {"description", "說明"}};

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject matters = call.community.optJSONObject("matters");
        if (matters == null) return PlatformServer.Reply.status(0, "不支援的功能");
        JSONObject form = matters.getJSONObject("form");
        String mode = call.param("mode");
        if (mode.equals("getMatterForm")) {
            return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("itemarray", form.getJSONArray("item"))
                    .put("importarray", form.getJSONArray("import")).put("subarray", form.getJSONArray("sub"))
                    .put("statusarray", form.getJSONArray("status")));
        }
        boolean government = mode.endsWith("_government");
        JSONArray stored = matters.optJSONArray(government ? "MatterAssigned_government" : "MatterAssigned");
        if (!mode.startsWith("informMatter") && !mode.startsWith("MatterAssigned") || stored == null) {
            return PlatformServer.Reply.status(0, "不支援的功能");
        }
        String userid = call.param("userid");
        if (call.user(userid) == null) return PlatformServer.Reply.status(0, "使用者不存在");
        if (mode.startsWith("informMatter")) {
            JSONObject m = new JSONObject().put("id", stored.length() + 1).put("userid", userid)
                    .put("date", LocalDate.now().toString()).put("handler", call.param("handler"))
                    .put("description", call.param("description")).put("pics", call.param("picsarray"));
            if (government) {
                m.put("title", call.param("subject")).put("situation", form.getJSONArray("status").getString(0))
                        .put("due", call.param("expected_time"));
            } else {
                m.put("title", call.param("title")).put("situation", call.param("situation")).put("item", call.param("item"))
                        .put("important", call.param("important")).put("subject", call.param("subject"))
                        .put("time", call.param("date")).put("username", call.param("username"));
            }
            stored.put(m);
            return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("id", m.getInt("id")));
        }
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).getString("userid").equals(userid)) mine.add(stored.getJSONObject(i));
        }
        mine.sort((a, b) -> a.optString("date").equals(b.optString("date"))
                ? b.optInt("id") - a.optInt("id") : b.optString("date").compareTo(a.optString("date")));
        JSONArray rows = new JSONArray();
        for (JSONObject m : mine) {
            StringBuilder page = new StringBuilder("<h3>" + m.getString("title") + "</h3><p>狀況：" + m.getString("situation"));
            for (String[] l : LABELS) if (m.has(l[0])) page.append("<br>").append(l[1]).append("：").append(m.getString(l[0]));
            page.append("</p>");
            for (String pic : m.getString("pics").split(",")) {
                if (!pic.isEmpty()) page.append("<img src=\"").append(call.uploadUrl(pic)).append("\" width=\"100%\">");
            }
            rows.put(new JSONObject().put("_id", m.getInt("id")).put("_date", m.getString("date"))
                    .put("_status", m.getString("situation")).put("_title", m.getString("title"))
                    .put("_content", CommunityNewsPhp.base64(page.toString())));
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
    }
}
