/*
 * Stand-in platform server: nsst/mobile/ComService.php, mode=HomeService (居家服務): listService lists
 * the user's requests; getServiceForm names the community's services, each with its hours and price;
 * requestService stores a request for the ticked services, refused when a service is unknown, the date
 * is past, the time is outside a service's hours or the head count is under 1. mode=ComService lists
 * the community's merchants of the type the func names (getMerchant, getSMerchant, getFirm), each with
 * its page. Every other call (the web pages' func=… posts) goes on to the WebPage for ComService.php.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Base64;

class ComServicePhp implements PlatformServer.Endpoint {

    private final WebPage pages = new WebPage("ComService.php");

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        if (call.param("mode").equals("ComService")) return merchants(call);
        if (!call.param("mode").equals("HomeService")) return pages.handle(call);
        JSONObject stored = call.community.optJSONObject("homeservice");
        JSONArray services = stored == null ? new JSONArray() : stored.getJSONArray("services");
        String func = call.param("func");
        if (func.equals("getServiceForm")) {
            JSONArray names = new JSONArray();
            for (int i = 0; i < services.length(); i++) names.put(label(services.getJSONObject(i)));
            return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("servicearray", names));
        }
        JSONObject user = call.param("comid").equals(call.community.getString("comid")) ? call.user(call.param("userid")) : null;
        if (user == null) return PlatformServer.Reply.status(0, "使用者不存在");
        JSONArray requests = stored == null ? new JSONArray() : stored.getJSONArray("requests");
        if (func.equals("listService")) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject r = requests.getJSONObject(i);
                if (!r.getString("user").equals(user.getString("userid"))) continue;
                rows.put(new JSONObject().put("service_id", r.getInt("id")).put("service_date", r.getString("date"))
                        .put("service_item", r.getString("service")).put("service_amount", r.getString("amount"))
                        .put("service_time", r.getString("time")).put("service_name", r.getString("name"))
                        .put("service_phone", r.getString("phone")));
            }
            return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
        }
        if (!func.equals("requestService") || stored == null) return PlatformServer.Reply.status(0, "不支援的功能");
        LocalDate date;
        LocalTime time;
        try {
            date = LocalDate.parse(call.param("date"));
            String t = call.param("time");
            int hour = Integer.parseInt(t.substring(0, 2)) % 12 + (t.endsWith("pm") ? 12 : 0);
            time = LocalTime.of(hour, Integer.parseInt(t.substring(3, 5)));
        } catch (RuntimeException e) { // DateTimeParseException, a short or non-numeric time
            return PlatformServer.Reply.status(0, "日期或時間格式錯誤");
        }
        if (date.isBefore(LocalDate.now())) return PlatformServer.Reply.status(0, "需求日期 " + date + " 已過，請選擇今天以後的日期");
        StringBuilder names = new StringBuilder();
        for (String asked : call.param("service").split(",")) {
            JSONObject service = null;
            for (int i = 0; i < services.length(); i++) {
                JSONObject s = services.getJSONObject(i);
                if (label(s).equals(asked) || s.getString("name").equals(asked)) service = s;
            }
            if (service == null) return PlatformServer.Reply.status(0, "沒有「" + asked + "」這項服務");
            String[] hours = service.getString("hours").split("-");
            if (time.isBefore(LocalTime.parse(hours[0])) || !time.isBefore(LocalTime.parse(hours[1]))) {
                return PlatformServer.Reply.status(0, "預約時間 " + time + " 不在" + service.getString("name")
                        + "的服務時段 " + service.getString("hours") + " 內");
            }
            names.append(names.length() == 0 ? "" : "、").append(service.getString("name"));
        }
        if (!call.param("amount").matches("0*[1-9][0-9]{0,2}")) return PlatformServer.Reply.status(0, "預約人數至少 1 人");
        int id = 0;
        for (int i = 0; i < requests.length(); i++) id = Math.max(id, requests.getJSONObject(i).getInt("id"));
        requests.put(new JSONObject().put("id", id + 1).put("user", user.getString("userid")).put("service", names.toString())
                .put("date", date.toString()).put("time", call.param("time")).put("name", user.getString("name"))
                .put("phone", user.optString("mobile")).put("amount", String.valueOf(Integer.parseInt(call.param("amount")))));
        return PlatformServer.Reply.status(1, "已送出居家服務需求");
    }

    /** A service as the form lists it: its name, hours and price (no ASCII comma: the app joins the ticked ones with commas). */
    private static String label(JSONObject service) throws JSONException {
        return service.getString("name") + "（" + service.getString("hours") + "，" + service.getInt("price") + " 元）";
    }

    /**
     * The merchants whose type the func names (getMerchant → merchant, getSMerchant → smerchant, getFirm → firm):
     * offers carry their date (mer_atime), the others their city (mer_city, the address's first three characters);
     * _content is the merchant's page, Base64.
     */
    private static PlatformServer.Reply merchants(PlatformServer.Call call) throws JSONException {
        String type = call.param("func").replaceFirst("^get", "").toLowerCase();
        JSONArray stored = call.community.optJSONArray("merchants");
        JSONArray rows = new JSONArray();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject m = stored.getJSONObject(i);
            if (!m.getString("type").equals(type)) continue;
            String page = "<h3>" + m.getString("name") + "</h3><p>" + m.getString("provide") + "</p><p>地址："
                    + m.getString("addr") + "</p>" + m.getString("body");
            rows.put(new JSONObject().put("mer_id", m.getInt("id")).put("mer_name", m.getString("name"))
                    .put("mer_addr", m.getString("addr")).put("mer_provide", m.getString("provide"))
                    .putOpt("mer_atime", m.opt("date")).put("mer_city", m.getString("addr").substring(0, 3))
                    .put("_content", Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8))));
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
    }
}
