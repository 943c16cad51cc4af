/*
 * Stand-in platform server: nsst/mobile/NoticeList.php (訊息通知), mode NoticeList, func getNoticeList:
 * the notices of community.items.notice addressed to the user (or to all), newest first, 10 a page
 * (all of them when no page is sent), with totalDataCount. A notice's _content (Base64 HTML) is its text
 * and, for a camera's alarm, an <img> of that camera's stream on this server (Camera.php). Opening the
 * list reads the user's notices, as the home page's button clears their count.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

class NoticeListPhp implements PlatformServer.Endpoint {

    private static final int PAGE = 10;

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        if (!call.param("mode").equals("NoticeList") || !call.param("func").equals("getNoticeList")) {
            return PlatformServer.Reply.status(0, "不支援的功能");
        }
        if (!call.param("comid").equals(call.community.getString("comid")) || call.user(call.param("userid")) == null) {
            return PlatformServer.Reply.status(0, "使用者不存在");
        }
        List<JSONObject> notices = MailPhp.read(call.community, "notice", call.param("userid"));
        int from = 0, to = notices.size();
        if (!call.param("page").isEmpty()) {
            from = Math.min(to, (Integer.parseInt(call.param("page")) - 1) * PAGE);
            to = Math.min(to, from + PAGE);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject notice : notices.subList(from, to)) {
            String page = "<p>" + notice.getString("text") + "</p>";
            JSONObject camera = CameraListPhp.camera(call.community, notice.optString("camera"));
            if (camera != null) {
                page += "<p>攝影機：" + camera.getString("name") + "</p><hr><img src=\"http://" + call.host + "/"
                        + call.community.getString("code") + "/nsst/mobile/Camera.php?id=" + notice.getString("camera") + "\">";
            }
            rows.put(new JSONObject().put("_id", notice.getInt("id")).put("_date", notice.getString("date"))
                    .put("_title", notice.getString("title")).put("_content", MailPhp.base64(page)));
        }
        return PlatformServer.Reply.json(new JSONObject().put("totalDataCount", notices.size()).put("status", 1).put("jasonarray", rows));
    }
}
