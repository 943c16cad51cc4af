/*
 * Stand-in platform server: nsst/mobile/CommonList.php's lists (ThreeInfoList's posts), keyed by "mode":
 * Calendar (getCalendars: the calendars for the user, a locked one with its password's md5;
 * getCalendarList: one calendar's entries, which marks the calendar read), CommonList (getLostList: the
 * lost-and-found items, with the item's picture; getGasList: the user's gas readings; setGasDu stores a
 * reading while its period is open) and LifeLinkInfo (the life links, each a LifeLink page of this
 * server), and InhabitantBarCode (住戶條碼: the addresses of the user's bar code and QR code, and at those
 * addresses the two pictures, drawn with zxing from the user's code: the community code and the userid).
 * The health reminders' Calendar funcs (getCalendarCom, addCalendarCom, updateCalendarCom, delCalendarCom)
 * go to HealthReminders. Every other call (the web pages' func=… posts) goes on to the WebPage for
 * CommonList.php.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

class CommonListPhp implements PlatformServer.Endpoint {

    private static final List<String> LISTS = Arrays.asList("getLostList", "getGasList", "setGasDu");

    private final WebPage pages = new WebPage("CommonList.php");
    private final HealthReminders health = new HealthReminders();

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        String mode = call.param("mode"), func = call.param("func");
        if (mode.equals("LifeLink")) return lifeLink(call);
        if (mode.equals("Calendar") && HealthReminders.FUNCS.contains(func)) return health.handle(call);
        if (!mode.equals("Calendar") && !mode.equals("LifeLinkInfo") && !mode.equals("InhabitantBarCode") && !(mode.equals("CommonList") && LISTS.contains(func))) {
            return pages.handle(call);
        }
        JSONObject user = call.param("comid").equals(call.community.getString("comid")) ? call.user(call.param("userid")) : null;
        if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
        String userid = user.getString("userid");
        if (mode.equals("InhabitantBarCode")) return barCode(call, userid);
        JSONArray rows = new JSONArray();
        if (mode.equals("LifeLinkInfo")) {
            JSONArray links = call.community.optJSONArray("lifelinks");
            for (int i = 0; links != null && i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                rows.put(new JSONObject().put("name", link.getString("name")).put("link", "http://" + call.host + "/"
                        + call.community.getString("code") + "/nsst/mobile/CommonList.php?mode=LifeLink&id=" + link.getInt("id")));
            }
        } else if (func.equals("getCalendars")) {
            for (JSONObject cal : items(call, "calendar", userid)) rows.put(calendar(cal));
        } else if (func.equals("getCalendarList")) {
            JSONObject cal = item(call, "calendar", userid, call.param("calid"));
            if (cal == null) return PlatformServer.Reply.status(0, "找不到行事曆");
            markRead(cal, userid);
            JSONArray entries = cal.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                rows.put(calendar(cal).put("_id", e.getInt("id")).put("_title", e.getString("title")).put("_date", e.getString("date"))
                        .put("_addr", e.getString("addr")).put("_content", base64(e.getString("content"))));
            }
        } else if (func.equals("getLostList")) {
            for (JSONObject lost : items(call, "lostfound", userid)) {
                JSONObject row = new JSONObject().put("service_id", lost.getInt("id")).put("_id", lost.getString("code"))
                        .put("_date", lost.getString("date")).put("_addr", lost.getString("addr")).put("_object", lost.getString("object"))
                        .put("_name", lost.getString("name")).put("_getdep", lost.getString("getdep")).put("_anndep", lost.getString("anndep"))
                        .put("_rdate", lost.getString("rdate")).put("_status", lost.getString("status"));
                if (lost.has("image")) row.put("_image", call.pictureUrl(lost.getString("image")));
                rows.put(row);
            }
        } else if (func.equals("getGasList")) {
            for (JSONObject gas : items(call, "gas", userid)) {
                rows.put(new JSONObject().put("_id", gas.getInt("id")).put("_title", gas.getString("title"))
                        .put("_endtime", gas.getString("endtime")).put("_status", gas.getString("status")).put("_du", gas.getString("du")));
            }
        } else if (func.equals("setGasDu")) {
            JSONObject gas = item(call, "gas", userid, call.param("gasid"));
            if (gas == null) return PlatformServer.Reply.status(0, "找不到抄表資料");
            if (!gas.getString("status").equals("開啟中")) return PlatformServer.Reply.status(0, "抄表已結束");
            gas.put("du", call.param("du"));
            markRead(gas, userid);
            return PlatformServer.Reply.status(1, "刻度已登錄");
        } else {
            return PlatformServer.Reply.status(0, "不支援的功能");
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
    }

    /**
     * The user's code: func "" gives the addresses of its bar code and QR code (CommonList.php GETs with
     * func BarCode and QRCode), which give the pictures (PNG, sent with their length).
     */
    private static PlatformServer.Reply barCode(PlatformServer.Call call, String userid) throws JSONException {
        String code = call.community.getString("code");
        String func = call.param("func");
        if (func.isEmpty()) {
            String url = "http://" + call.host + "/" + code + "/nsst/mobile/CommonList.php?mode=InhabitantBarCode&comid="
                    + call.param("comid") + "&userid=" + userid + "&func=";
            return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", new JSONArray()
                    .put(new JSONObject().put("url", url + "BarCode")).put(new JSONObject().put("url", url + "QRCode"))));
        }
        if (!func.equals("BarCode") && !func.equals("QRCode")) return PlatformServer.Reply.status(0, "不支援的功能");
        try {
            BitMatrix bits = func.equals("BarCode") ? new MultiFormatWriter().encode(code + "-" + userid, BarcodeFormat.CODE_128, 600, 160)
                    : new MultiFormatWriter().encode(code + "-" + userid, BarcodeFormat.QR_CODE, 400, 400);
            BufferedImage picture = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) picture.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            return new PlatformServer.Reply("image/png", png.toByteArray());
        } catch (WriterException | IOException e) {
            return PlatformServer.Reply.status(0, "條碼產生失敗");
        }
    }

    /** A life link's page: its name and what it tells. */
    private static PlatformServer.Reply lifeLink(PlatformServer.Call call) throws JSONException {
        JSONArray links = call.community.optJSONArray("lifelinks");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            if (String.valueOf(link.getInt("id")).equals(call.param("id"))) {
                return PlatformServer.Reply.html("<h2>" + link.getString("name") + "</h2><p>" + link.getString("info") + "</p>");
            }
        }
        return PlatformServer.Reply.html("找不到這則生活資訊");
    }

    /** A calendar's row: the keys ThreeInfoList reads for a calendar, its password as md5 ("" when open). */
    private static JSONObject calendar(JSONObject cal) throws JSONException {
        return new JSONObject().put("_id", cal.getInt("id")).put("_title", cal.getString("title"))
                .put("_department", cal.getString("department")).put("_date", cal.getString("date"))
                .put("_permission", cal.getString("permission"))
                .put("_password", cal.has("password") ? md5(cal.getString("password")) : "");
    }

    /** The community's items of one feature addressed to this user or to all. */
    private static List<JSONObject> items(PlatformServer.Call call, String feature, String userid) throws JSONException {
        JSONArray all = call.community.getJSONObject("items").optJSONArray(feature);
        List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            String to = all.getJSONObject(i).optString("to", "all");
            if (to.equals("all") || to.equals(userid)) out.add(all.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject item(PlatformServer.Call call, String feature, String userid, String id) throws JSONException {
        for (JSONObject item : items(call, feature, userid)) {
            if (String.valueOf(item.getInt("id")).equals(id)) return item;
        }
        return null;
    }

    private static void markRead(JSONObject item, String userid) throws JSONException {
        if (!item.has("read")) item.put("read", new JSONArray());
        JSONArray read = item.getJSONArray("read");
        for (int i = 0; i < read.length(); i++) if (read.getString(i).equals(userid)) return;
        read.put(userid);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
