/*
 * Stand-in platform server: nsst/mobile/Setting.php, keyed by "func": updateUser (a JSON body from the
 * settings screen) stores the user's new password, and the e-mail and mobile where sent; getSetting (a
 * form post from the web page 其他進階設定) shows the user's data.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class SettingPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        switch (call.param("func")) {
            case "updateUser": {
                JSONObject user = call.user(call.param("id"));
                if (user == null || call.param("password").isEmpty()) {
                    return PlatformServer.Reply.json(new JSONObject().put("success", false));
                }
                user.put("password", call.param("password"));
                // the screen's rows open empty: an empty one keeps what is stored
                if (!call.param("email").isEmpty()) user.put("email", call.param("email"));
                if (!call.param("mobile").isEmpty()) user.put("mobile", call.param("mobile"));
                return PlatformServer.Reply.json(new JSONObject().put("success", true));
            }
            case "getSetting": {
                JSONObject user = call.user(call.param("user_id"));
                String rows = user == null ? "<p>找不到使用者</p>"
                        : "<p>姓名：" + user.getString("name") + "</p><p>帳號：" + user.getString("account")
                        + "</p><p>電子信箱：" + user.optString("email") + "</p><p>手機號碼：" + user.optString("mobile") + "</p>";
                return PlatformServer.Reply.html("<h2>" + call.community.getString("comname") + " 其他進階設定</h2>" + rows);
            }
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }
}
