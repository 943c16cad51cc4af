/*
 * Stand-in platform server: nsst/mobile/login.php, keyed by "mode" (form posts; getLogo sends a JSON body;
 * signUp and forgotPassword answer the login screen's web pages, and the forms those pages post).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;

class LoginPhp implements PlatformServer.Endpoint {

    private static final java.util.List<String> ICON_SIZES = Arrays.asList("97×111", "146×167", "195×223", "292×334");

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject c = call.community;
        switch (call.param("mode")) {
            case "LOGIN":
                return login(call);
            case "signUp":
                return signUp(call);
            case "forgotPassword":
                return forgotPassword(call);
            case "LOGOUT": {
                JSONObject user = signedIn(call);
                if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
                if (user.optString("devtoken").equals(call.param("devtoken"))) user.remove("devtoken");
                return PlatformServer.Reply.status(1, "已登出");
            }
            case "updateNewContent": {
                JSONObject user = signedIn(call);
                if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
                JSONObject counts = new JSONObject();
                JSONObject modules = c.getJSONObject("modules");
                for (Iterator<String> it = modules.keys(); it.hasNext(); ) {
                    String key = it.next();
                    counts.put(key, modules.getInt(key) == 1 ? unread(c, key, user.getString("userid")) : 0);
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("updatearray", counts));
            }
            case "showIcon":
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("updatearray", c.getJSONObject("modules")));
            case "getLogo": {
                JSONArray logo = new JSONArray();
                if (!c.optString("logo").isEmpty()) logo.put(new JSONObject().put("_url", call.pictureUrl(c.getString("logo"))));
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("advertarray", logo));
            }
            case "getIconImage": {
                if (!ICON_SIZES.contains(call.param("size"))) return PlatformServer.Reply.status(0, "圖示尺寸錯誤");
                JSONArray icons = new JSONArray();
                JSONObject stored = c.getJSONObject("icons");
                JSONObject modules = c.getJSONObject("modules");
                for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (modules.optInt(key) == 1) {
                        String name = stored.getString(key) + ".png";
                        icons.put(new JSONObject().put("name", name).put("url", call.pictureUrl("icon_" + name)));
                    }
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1)
                        .put("IconArray", icons.length() == 0 ? JSONObject.NULL : icons));
            }
            case "getAdvert": {
                JSONArray ads = new JSONArray();
                JSONArray stored = c.getJSONArray("adverts");
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject ad = stored.getJSONObject(i);
                    ads.put(new JSONObject().put("_id", ad.getInt("id"))
                            .put("_url", call.pictureUrl(ad.getString("image"))).put("_link", ad.optString("link")));
                }
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("advertarray", ads));
            }
            case "comfirmPush": {
                JSONObject user = call.user(call.param("user_id"));
                if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
                if (!user.has("comfirmed_push")) user.put("comfirmed_push", new JSONArray());
                user.getJSONArray("comfirmed_push").put(call.param("push_id"));
                return PlatformServer.Reply.json(new JSONObject().put("status", 1)
                        .put("comfirmed_push", user.getJSONArray("comfirmed_push")));
            }
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }

    private PlatformServer.Reply login(PlatformServer.Call call) throws JSONException {
        JSONObject c = call.community;
        JSONArray users = c.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("account").equals(call.param("uid"))) {
                if (!user.getString("password").equals(call.param("pwd"))) break;
                if (!call.param("devtoken").isEmpty()) user.put("devtoken", call.param("devtoken"));
                JSONObject reply = new JSONObject().put("status", 1)
                        .put("comid", c.getString("comid")).put("userid", user.getString("userid"))
                        .put("name", user.getString("name")).put("comname", c.getString("comname"))
                        .put("type", user.getString("type"));
                if (user.has("management_point")) reply.put("management_point", user.getString("management_point"));
                return PlatformServer.Reply.json(reply);
            }
        }
        return PlatformServer.Reply.status(0, "帳號或密碼錯誤");
    }

    /** 註冊: the form; its post (account, password, name) adds a resident to the community. */
    private PlatformServer.Reply signUp(PlatformServer.Call call) throws JSONException {
        JSONObject c = call.community;
        String account = call.param("account");
        if (account.isEmpty()) {
            return page(c, "住戶註冊", "<form method=\"post\" action=\"login.php\"><input type=\"hidden\" name=\"mode\" value=\"signUp\">"
                    + "帳號 <input name=\"account\"><br>密碼 <input type=\"password\" name=\"password\"><br>"
                    + "姓名 <input name=\"name\"><br><input type=\"submit\" value=\"註冊\"></form>");
        }
        if (account(c, account) != null) return page(c, "住戶註冊", "帳號 " + account + " 已有人使用");
        if (call.param("password").isEmpty()) return page(c, "住戶註冊", "密碼不可為空值");
        JSONArray users = c.getJSONArray("users");
        int id = 0;
        for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).getInt("userid"));
        users.put(new JSONObject().put("userid", String.valueOf(id + 1)).put("account", account)
                .put("password", call.param("password")).put("name", call.param("name")).put("type", "user"));
        return page(c, "住戶註冊", "註冊完成，請以帳號 " + account + " 登入" + c.getString("comname"));
    }

    /** 忘記密碼: asks for the account; its post names where the password is reset. */
    private PlatformServer.Reply forgotPassword(PlatformServer.Call call) throws JSONException {
        JSONObject c = call.community;
        String account = call.param("account");
        if (account.isEmpty()) {
            return page(c, "忘記密碼", "<form method=\"post\" action=\"login.php\"><input type=\"hidden\" name=\"mode\" value=\"forgotPassword\">"
                    + "請輸入帳號 <input name=\"account\"><br><input type=\"submit\" value=\"送出\"></form>");
        }
        JSONObject user = account(c, account);
        if (user == null) return page(c, "忘記密碼", "查無帳號 " + account);
        return page(c, "忘記密碼", user.optString("email").isEmpty()
                ? user.getString("name") + " 您好，請洽" + c.getString("comname") + "管理室重設密碼"
                : "重設密碼的通知已寄至 " + user.getString("email"));
    }

    private static JSONObject account(JSONObject community, String account) throws JSONException {
        JSONArray users = community.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("account").equals(account)) return users.getJSONObject(i);
        }
        return null;
    }

    private static PlatformServer.Reply page(JSONObject community, String title, String body) throws JSONException {
        return PlatformServer.Reply.html("<h2>" + community.getString("comname") + " " + title + "</h2>" + body);
    }

    /** The user named by the call's comid and userid, when both belong to this community. */
    private static JSONObject signedIn(PlatformServer.Call call) throws JSONException {
        if (!call.param("comid").equals(call.community.getString("comid"))) return null;
        return call.user(call.param("userid"));
    }

    /** Items of one feature addressed to this user (or to all) that the user hasn't read. */
    static int unread(JSONObject community, String feature, String userid) throws JSONException {
        JSONArray items = community.getJSONObject("items").optJSONArray(feature);
        int n = 0;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String to = item.optString("to", "all");
            JSONArray read = item.optJSONArray("read");
            boolean seen = false;
            for (int j = 0; read != null && j < read.length(); j++) seen |= read.getString(j).equals(userid);
            if ((to.equals("all") || to.equals(userid)) && !seen) n++;
        }
        return n;
    }
}
