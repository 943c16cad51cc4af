/*
 * Stand-in platform server: nsst/mobile/ComRules.php, mode=ComRules: the community's 組織規章 lists
 * (func getAboutInfo, getComOrganization, getComManageRules, getCommunityManageRules), newest first.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;

class ComRulesPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONArray stored = CommunityNewsPhp.list(call, "ComRules.php", call.param("func"));
        if (!call.param("mode").equals("ComRules") || stored == null) return PlatformServer.Reply.status(0, "不支援的功能");
        return CommunityNewsPhp.rows(stored, "aboutus_", "id", "date", "type", "title", "body");
    }
}
