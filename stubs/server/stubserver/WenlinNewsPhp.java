/*
 * Stand-in platform server: nsst/mobile/WenlinNews.php, mode=WenlinNews: the community's 文林 lists
 * (func getHotNews 熱銷個案, getNews 最新消息), newest first.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;

class WenlinNewsPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONArray stored = CommunityNewsPhp.list(call, "WenlinNews.php", call.param("func"));
        if (!call.param("mode").equals("WenlinNews") || stored == null) return PlatformServer.Reply.status(0, "不支援的功能");
        return CommunityNewsPhp.rows(stored, "wenlin_", "id", "date", "type", "title", "body");
    }
}
