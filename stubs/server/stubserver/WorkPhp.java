/*
 * Stand-in platform server: nsst/mobile/Work.php (工作日誌, 工作計畫), keyed by "mode": work_diary and
 * work_plan list the journal entries or plans of user "user_id", newest first, each with its first
 * picture as an address this server serves ("" without one); create_work_diary and create_work_plan
 * (multipart posts of the forms) add one; update_work_diary changes entry "id" of the user, keeping
 * the stored picture when image is "" (no new photo). Data: the community's "work" in seed.json
 * ("diary" and "plan"); pictures are uploadfile.php's names or files in data/img.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WorkPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        if (call.user(call.param("user_id")) == null) return PlatformServer.Reply.status(0, "使用者不存在");
        if (!call.community.has("work")) call.community.put("work", new JSONObject().put("diary", new JSONArray()).put("plan", new JSONArray()));
        JSONArray diary = call.community.getJSONObject("work").getJSONArray("diary");
        JSONArray plan = call.community.getJSONObject("work").getJSONArray("plan");
        switch (call.param("mode")) {
            case "work_diary":
                return list(call, diary);
            case "work_plan":
                return list(call, plan);
            case "create_work_diary":
                return create(call, diary, true);
            case "create_work_plan":
                return create(call, plan, false);
            case "update_work_diary": {
                for (int i = 0; i < diary.length(); i++) {
                    JSONObject entry = diary.getJSONObject(i);
                    if (String.valueOf(entry.getInt("id")).equals(call.param("id")) && entry.getString("user").equals(call.param("user_id"))) {
                        fill(call, entry, true);
                        return PlatformServer.Reply.status(1, "已更新");
                    }
                }
                return PlatformServer.Reply.status(0, "找不到工作日誌");
            }
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }

    private static PlatformServer.Reply list(PlatformServer.Call call, JSONArray entries) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = entries.length() - 1; i >= 0; i--) {
            JSONObject entry = entries.getJSONObject(i);
            if (!entry.getString("user").equals(call.param("user_id"))) continue;
            String picture = entry.optString("image").split(",")[0];
            JSONObject row = new JSONObject().put("id", entry.getInt("id")).put("title", entry.getString("title"))
                    .put("start_time", entry.getString("start_time")).put("end_time", entry.getString("end_time"))
                    .put("image", picture.isEmpty() ? "" : call.server.uploads.containsKey(picture) ? call.uploadUrl(picture) : call.pictureUrl(picture))
                    .put("info", entry.getString("info"));
            if (entry.has("status")) row.put("status", entry.getInt("status"));
            rows.put(row);
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("data", rows));
    }

    private static PlatformServer.Reply create(PlatformServer.Call call, JSONArray entries, boolean withStatus) throws JSONException {
        int id = 0;
        for (int i = 0; i < entries.length(); i++) id = Math.max(id, entries.getJSONObject(i).getInt("id"));
        JSONObject entry = new JSONObject().put("id", id + 1).put("user", call.param("user_id"));
        fill(call, entry, withStatus);
        entries.put(entry);
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("message", "已新增").put("id", id + 1));
    }

    /** The form's fields into the entry; an empty image (no new photo) keeps the stored one. */
    private static void fill(PlatformServer.Call call, JSONObject entry, boolean withStatus) throws JSONException {
        entry.put("title", call.param("title")).put("start_time", call.param("start_time"))
                .put("end_time", call.param("end_time")).put("info", call.param("info"));
        if (withStatus) entry.put("status", call.param("status"));
        if (!call.param("image").isEmpty() || !entry.has("image")) entry.put("image", call.param("image"));
    }
}
