/*
 * Stand-in platform server: nsst/mobile/AddPoint.php (點數儲值, 儲值紀錄, 點數紀錄), keyed by "mode", for user
 * "user_id": add_money gives the user's account, bank account, door no. and the community's fee rule
 * (handling_fee 1 外加, else 內含); create_barcode stores an unpaid charge of "money" and gives its three
 * payment barcodes and deadline (three days on, at 23:59:59); charge_history lists the user's charges of
 * "type" (all/paid/unpaid/expired), newest first, 5 a "page" with data_total; point_history the user's
 * point totals and the rows of "type" (buy_cost/reward_cost/buy/reward) the same way. A refusal is
 * status 0 with "error". Data: the community's "deposit" in seed.json (fee, accounts, charges and points,
 * each dated a number of days from today or, once written, by its time).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class AddPointPhp implements PlatformServer.Endpoint {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> CHARGE_TYPES = List.of("paid", "unpaid", "expired"); // charge_check 0, 1, 2

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject deposit = call.community.optJSONObject("deposit");
        if (deposit == null) return error("本社區未開放點數儲值");
        String user = call.param("user_id");
        JSONObject account = deposit.getJSONObject("accounts").optJSONObject(user);
        JSONObject fee = deposit.getJSONObject("fee");
        JSONArray charges = deposit.getJSONArray("charges");
        switch (call.param("mode")) {
            case "add_money":
                if (account == null) return error("尚未設定儲值帳戶，請洽管理中心");
                return ok(new JSONObject().put("username", call.user(user).getString("account"))
                        .put("bank_account", account.opt("bank")).put("groupid", account.getString("door"))
                        .put("handling_fee", fee.getInt("type")).put("handling_fee_money", fee.getInt("money")));
            case "create_barcode": {
                if (account == null) return error("尚未設定儲值帳戶，請洽管理中心");
                int no = 0;
                for (int i = 0; i < charges.length(); i++) no = Math.max(no, charges.getJSONObject(i).getInt("no"));
                JSONObject charge = new JSONObject().put("no", no + 1).put("user", user).put("money", Integer.parseInt(call.param("money")))
                        .put("fee", fee.getInt("money")).put("fee_type", fee.getInt("type")).put("at", LocalDateTime.now().format(TIME));
                charges.put(charge);
                String[] codes = codes(call, charge);
                return ok(new JSONObject().put("barcode_1", codes[0]).put("barcode_2", codes[1]).put("barcode_3", codes[2])
                        .put("deadline", deadline(charge)));
            }
            case "charge_history": {
                List<JSONObject> rows = new ArrayList<>();
                for (int i = 0; i < charges.length(); i++) {
                    JSONObject c = charges.getJSONObject(i);
                    if (!c.getString("user").equals(user)) continue;
                    int check = check(c);
                    String memo = check == 0 ? LocalDate.now().plusDays(c.getInt("paid")) + " 已繳費"
                            : (check == 1 ? "繳費期限 " : "逾期未繳，期限 ") + deadline(c);
                    int point = c.getInt("money") - (c.getInt("fee_type") == 1 ? 0 : c.getInt("fee"));
                    JSONObject row = new JSONObject().put("point", point).put("created_at", created(c))
                            .put("qrcode", String.join(",", codes(call, c))).put("charge_check", check)
                            .put("handling_fee_money", c.getInt("fee")).put("handling_fee_type", c.getInt("fee_type")).put("memo", memo);
                    if (call.param("type").equals("all") || CHARGE_TYPES.indexOf(call.param("type")) == check) rows.add(row);
                }
                return page(call, rows, new JSONObject());
            }
            case "point_history": {
                JSONArray points = deposit.getJSONArray("points");
                int buy = 0, reward = 0;
                List<JSONObject> rows = new ArrayList<>();
                for (int i = 0; i < points.length(); i++) {
                    JSONObject p = points.getJSONObject(i);
                    if (!p.getString("user").equals(user)) continue;
                    String type = p.getString("type");
                    int sign = type.endsWith("_cost") ? -1 : 1;
                    if (type.startsWith("buy")) buy += sign * p.getInt("point");
                    else reward += sign * p.getInt("point");
                    if (!type.equals(call.param("type"))) continue;
                    String day = LocalDate.now().plusDays(p.getInt("day")) + " ";
                    JSONObject row = new JSONObject().put("point", p.getInt("point")).put("created_at", day + p.getString("time"))
                            .put("memo", p.getString("memo"));
                    if (p.has("from")) {
                        Duration used = Duration.between(LocalTime.parse(p.getString("from")), LocalTime.parse(p.getString("time")));
                        row.put("start_time", day + p.getString("from")).put("charge_time", used.toHours() + "小時" + used.toMinutesPart() + "分")
                                .put("charge_power", p.getString("power")).put("charge_money", p.getString("rates"));
                    }
                    rows.add(row);
                }
                return page(call, rows, new JSONObject().put("point_total",
                        new JSONObject().put("reward_point_total", reward).put("buy_point_total", buy)));
            }
            default:
                return error("不支援的功能");
        }
    }

    /** The rows newest first, the asked page of 5, with data_total. */
    private static PlatformServer.Reply page(PlatformServer.Call call, List<JSONObject> rows, JSONObject reply) throws JSONException {
        rows.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        int from = (Integer.parseInt(call.param("page")) - 1) * 5;
        return PlatformServer.Reply.json(reply.put("status", 1).put("data_total", rows.size())
                .put("result", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + 5, rows.size())))));
    }

    private static String created(JSONObject charge) throws JSONException {
        return charge.has("at") ? charge.getString("at") : LocalDate.now().plusDays(charge.getInt("day")) + " " + charge.getString("time");
    }

    private static String deadline(JSONObject charge) throws JSONException {
        return LocalDate.parse(created(charge).substring(0, 10)).plusDays(3) + " 23:59:59";
    }

    /** 0 paid, 1 unpaid, 2 expired (unpaid past its deadline). */
    private static int check(JSONObject charge) throws JSONException {
        if (charge.has("paid")) return 0;
        return LocalDateTime.now().format(TIME).compareTo(deadline(charge)) > 0 ? 2 : 1;
    }

    /** The three convenience-store barcodes: deadline and collector; payment no.; date, check digits and amount. */
    private static String[] codes(PlatformServer.Call call, JSONObject charge) throws JSONException {
        String first = deadline(charge).substring(2, 10).replace("-", "") + "IXN";
        String second = call.community.getString("code").toUpperCase() + String.format("%04d%08d", charge.getInt("user"), charge.getInt("no"));
        String amount = String.format("%09d", charge.getInt("money")), date = created(charge).substring(5, 10).replace("-", "");
        int sum = 0;
        for (char c : (first + second + date + amount).toCharArray()) sum += Character.isDigit(c) ? c - '0' : 0;
        return new String[] {first, second, date + String.format("%02d", sum % 100) + amount};
    }

    private static PlatformServer.Reply ok(JSONObject result) throws JSONException {
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("result", result));
    }

    private static PlatformServer.Reply error(String message) throws JSONException {
        return PlatformServer.Reply.json(new JSONObject().put("status", 0).put("error", message));
    }
}
