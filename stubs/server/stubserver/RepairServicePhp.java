/*
 * Stand-in platform server: nsst/mobile/RepairService.php (修繕服務), keyed by "mode". The reports are the
 * community's items.repair (the ones the home page counts), each inside or outside (室內 / 公區) and home
 * or business (is_business). RepairService[_outside] lists the user's own reports of that kind,
 * RepairService_admin[_outside] (admins only) every report of it, newest first, each with its page
 * (_content, Base64 HTML; an admin's page links to its handling); a list counts its reports as read.
 * getRepairForm[_outside] gives the form's choices (community.repairform), getRepairData_admin one
 * report's values for its handling. informRepair[_outside] (multipart) stores a new report, addressed to
 * the admin; fault_handles stores a handling (status, content, pictures), addressed to the reporter.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class RepairServicePhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        String mode = call.param("mode");
        JSONObject user = call.param("comid").equals(call.community.getString("comid")) || mode.equals("fault_handles")
                ? call.user(call.param("userid")) : null;
        if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
        boolean admin = user.getString("type").equals("admin");
        JSONObject form = call.community.optJSONObject("repairform");
        JSONArray reports = call.community.getJSONObject("items").optJSONArray("repair");
        if (reports == null) call.community.getJSONObject("items").put("repair", reports = new JSONArray());
        String place = mode.endsWith("_outside") ? "outside" : "inside";
        switch (mode) {
            case "RepairService":
            case "RepairService_outside":
            case "RepairService_admin":
            case "RepairService_admin_outside":
                if (mode.contains("admin") && !admin) return PlatformServer.Reply.status(0, "權限不足");
                return list(call, reports, user, mode.contains("admin"), place);
            case "getRepairForm":
            case "getRepairForm_outside": {
                if (form == null) return PlatformServer.Reply.status(0, "沒有報修表單");
                JSONObject choices = form.getJSONObject(place);
                return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("floorarray", choices.getJSONArray("floor"))
                        .put("areaarray", choices.getJSONArray("area")).put("typearray", form.getJSONArray("type"))
                        .put("statusarray", new JSONArray().put(form.getJSONArray("status").getString(0))));
            }
            case "getRepairData_admin": {
                JSONObject report = find(reports, call.param("fault_id"));
                if (!admin || report == null || form == null) return PlatformServer.Reply.status(0, "找不到報修單");
                return PlatformServer.Reply.json(new JSONObject().put("status", 1)
                        .put("floorarray", new JSONArray().put(report.getString("floor")))
                        .put("areaarray", new JSONArray().put(report.getString("area")))
                        .put("typearray", new JSONArray().put(report.getString("type")))
                        .put("statusarray", form.getJSONArray("status")).put("subject", report.getString("title")));
            }
            case "informRepair":
            case "informRepair_outside": {
                if (call.param("subject").isEmpty()) return PlatformServer.Reply.status(0, "請填寫報修主旨");
                int id = 0;
                for (int i = 0; i < reports.length(); i++) id = Math.max(id, reports.getJSONObject(i).getInt("id"));
                reports.put(new JSONObject().put("id", id + 1).put("to", adminOf(call.community, user.getString("userid"))).put("title", call.param("subject"))
                        .put("by", user.getString("userid")).put("place", place).put("business", call.param("is_business").equals("1") ? 1 : 0)
                        .put("date", java.time.LocalDate.now().toString()).put("time", call.param("date"))
                        .put("status", call.param("status")).put("floor", call.param("floor")).put("area", call.param("area"))
                        .put("type", call.param("type")).put("handler", call.param("handler"))
                        .put("description", call.param("description")).put("pics", pictures(call))
                        .put("handling", new JSONArray()).put("read", new JSONArray().put(user.getString("userid"))));
                return PlatformServer.Reply.status(1, "報修已送出");
            }
            case "fault_handles": {
                JSONObject report = find(reports, call.param("fault_id"));
                if (!admin || report == null) return PlatformServer.Reply.status(0, "找不到報修單");
                if (form == null || !form.getJSONArray("status").toString().contains("\"" + call.param("status") + "\"")) {
                    return PlatformServer.Reply.status(0, "處理狀態錯誤");
                }
                report.put("status", call.param("status")).put("to", report.getString("by")).put("read", new JSONArray().put(user.getString("userid")));
                report.getJSONArray("handling").put(new JSONObject().put("date", java.time.LocalDate.now().toString())
                        .put("status", call.param("status")).put("content", call.param("content")).put("pics", pictures(call)));
                return PlatformServer.Reply.status(1, "處理已送出");
            }
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }

    /** The reports of this kind (the user's own, or all for an admin), newest first; the user has now read them. */
    private static PlatformServer.Reply list(PlatformServer.Call call, JSONArray reports, JSONObject user, boolean all, String place)
            throws JSONException {
        String userid = user.getString("userid");
        List<JSONObject> shown = new ArrayList<>();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.getJSONObject(i);
            if (r.getString("place").equals(place) && String.valueOf(r.getInt("business")).equals(call.param("is_business"))
                    && (all || r.getString("by").equals(userid))) shown.add(r);
        }
        shown.sort((a, b) -> a.optString("date").equals(b.optString("date"))
                ? b.optInt("id") - a.optInt("id") : b.optString("date").compareTo(a.optString("date")));
        JSONArray rows = new JSONArray();
        for (JSONObject r : shown) {
            if (r.getString("to").equals(userid)) {
                if (!r.has("read")) r.put("read", new JSONArray());
                if (!r.getJSONArray("read").toString().contains("\"" + userid + "\"")) r.getJSONArray("read").put(userid);
            }
            rows.put(new JSONObject().put("_id", r.getInt("id")).put("_date", r.getString("date")).put("_status", r.getString("status"))
                    .put("_title", r.getString("title")).put("_content", MailPhp.base64(page(call, r, all))));
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
    }

    /** A report's page: what was reported, its pictures, its handling and, for an admin, the link to handle it. */
    private static String page(PlatformServer.Call call, JSONObject r, boolean admin) throws JSONException {
        JSONObject by = call.user(r.getString("by"));
        StringBuilder html = new StringBuilder("<h3>" + r.getString("title") + "</h3><p>報修人：" + (by == null ? "" : by.getString("name"))
                + "<br>樓層：" + r.getString("floor") + "　區域：" + r.getString("area") + "　類型：" + r.getString("type")
                + "<br>反應時間：" + r.getString("date") + " " + r.optString("time") + "<br>處理狀態：" + r.getString("status") + "</p><p>"
                + r.getString("description") + "</p>");
        pictures(call, html, r.getJSONArray("pics"));
        JSONArray handling = r.getJSONArray("handling");
        if (handling.length() > 0) html.append("<h4>處理紀錄</h4>");
        for (int i = 0; i < handling.length(); i++) {
            JSONObject h = handling.getJSONObject(i);
            html.append("<p>").append(h.getString("date")).append(" ").append(h.getString("status")).append("：").append(h.getString("content")).append("</p>");
            pictures(call, html, h.optJSONArray("pics"));
        }
        if (admin) {
            html.append("<p><a href=\"http://").append(call.host).append("/").append(call.community.getString("code"))
                    .append("/nsst/mobile/RepairService.php?mode=getRepairData_admin&fault_id=").append(r.getInt("id")).append("\">處理這張報修單</a></p>");
        }
        return html.toString();
    }

    private static void pictures(PlatformServer.Call call, StringBuilder html, JSONArray pics) throws JSONException {
        for (int i = 0; pics != null && i < pics.length(); i++) html.append("<img src=\"").append(call.uploadUrl(pics.getString(i))).append("\" width=\"100%\">");
    }

    /** The uploaded pictures a form names (picsarray, comma-joined). */
    private static JSONArray pictures(PlatformServer.Call call) {
        JSONArray pics = new JSONArray();
        for (String name : call.param("picsarray").split(",")) if (!name.isEmpty()) pics.put(name);
        return pics;
    }

    /** The userid of the community's (first) admin, who reads new reports; the reporter when there is none. */
    private static String adminOf(JSONObject community, String reporter) throws JSONException {
        JSONArray users = community.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("type").equals("admin")) return users.getJSONObject(i).getString("userid");
        }
        return reporter;
    }

    private static JSONObject find(JSONArray reports, String id) throws JSONException {
        for (int i = 0; i < reports.length(); i++) {
            if (String.valueOf(reports.getJSONObject(i).getInt("id")).equals(id)) return reports.getJSONObject(i);
        }
        return null;
    }
}
