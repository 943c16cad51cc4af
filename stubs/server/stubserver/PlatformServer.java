/*
 * Stand-in for the community platform server, which can't be had here. It answers only the calls the
 * app makes, each reply computed from the request and the data it keeps (seeded from
 * stubs/server/data/seed.json, changed by the writes it receives). Runs in-process on 127.0.0.1.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlatformServer {

    public static final File DATA = new File("stubs/server/data");

    /** One handler a PHP endpoint, keyed by its file name (e.g. "login.php"). */
    public interface Endpoint {
        Reply handle(Call call) throws JSONException;
    }

    /** One request, as the endpoint sees it. */
    public static class Call {
        public final String host;
        public final Map<String, String> params = new HashMap<>();
        /** The file parts of a multipart post, by part name. */
        public final Map<String, byte[]> files = new HashMap<>();
        public final JSONObject community;
        public final PlatformServer server;
        /** For {code}/api/ calls: the route after api/ (e.g. "restful/mobile/ba/energy/trends"). */
        public String route = "";

        Call(PlatformServer server, JSONObject community, HttpExchange ex, byte[] raw) {
            String body = new String(raw, StandardCharsets.UTF_8);
            this.server = server;
            this.community = community;
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h != null ? h : "127.0.0.1:" + server.port();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                try {
                    JSONObject json = new JSONObject(body);
                    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String k = it.next();
                        params.put(k, json.isNull(k) ? null : json.get(k).toString());
                    }
                } catch (JSONException e) {
                    // not a JSON object: the endpoint sees no parameters
                }
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseParts(raw, type.replaceAll(".*boundary=([^;]+).*", "$1"));
            } else {
                parseForm(body);
            }
        }

        /** A multipart post: its text parts become parameters, its file parts files. */
        private void parseParts(byte[] raw, String boundary) {
            String text = new String(raw, StandardCharsets.ISO_8859_1); // one char a byte
            for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find() || name.start() > head) continue;
                byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) files.put(name.group(1), value);
                else params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The address of a picture this server serves for the community. */
        public String pictureUrl(String file) {
            return "http://" + host + "/" + community.optString("code") + "/img/" + file;
        }

        /** The address of a file uploaded to this server. */
        public String uploadUrl(String name) {
            return "http://" + host + "/" + community.optString("code") + "/uploads/" + name;
        }

        /** The user with this id in the community, or null. */
        public JSONObject user(String userid) throws JSONException {
            JSONArray users = community.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("userid").equals(userid)) return users.getJSONObject(i);
            }
            return null;
        }
    }

    /** What an endpoint answers. */
    public static class Reply {
        final String type;
        final byte[] bytes;

        Reply(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        public static Reply json(JSONObject json) {
            return new Reply("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** A web page with this body, as DetailWebView shows it. */
        public static Reply html(String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
            return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String message) throws JSONException {
            return json(new JSONObject().put("status", status).put("message", message));
        }
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Endpoint> mobile = new HashMap<>();
    /** The route groups under {code}/api/, by the route they start with (the longest that fits answers). */
    private final Map<String, Endpoint> api = new HashMap<>();
    /** The endpoints under the public path ({publicpath}/public/X.php). */
    private final Map<String, Endpoint> open = new HashMap<>();
    /** The store's endpoints under its own path (the "store" block's path, e.g. c143/nsst/mobile/SuperMarket.php). */
    private final Map<String, Endpoint> market = new HashMap<>();
    /** The files uploaded through uploadfile.php, by the name the server gave them. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Every request received, "METHOD path", for tests that check where the app went. */
    public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    private PlatformServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA, "seed.json").toPath()), StandardCharsets.UTF_8));
        mobile.put("login.php", new LoginPhp());
        mobile.put("uploadfile.php", new UploadPhp());
        for (String page : new String[] {"CommonList.php", "CommunityNews.php", "SocialPlace.php", "ComService.php", "ActivityPublish.php", "Order.php"}) {
            mobile.put(page, new WebPage(page));
        }
        mobile.put("CommonList.php", new CommonListPhp());
        mobile.put("Setting.php", new SettingPhp());
        mobile.put("CommunityNews.php", new CommunityNewsPhp());
        mobile.put("WenlinNews.php", new WenlinNewsPhp());
        mobile.put("ComRules.php", new ComRulesPhp());
        mobile.put("SocialPlace.php", new SocialPlacePhp());
        mobile.put("Email.php", new MailPhp("Email", "getEmailList", "mail", "寄件人"));
        mobile.put("Guest.php", new MailPhp("Guest", "getGuestList", "guest", "訪客"));
        mobile.put("Keeper.php", new MailPhp("Keeper", "getKeeperList", "keeper", "寄件人"));
        mobile.put("NoticeList.php", new NoticeListPhp());
        mobile.put("Camera.php", new CameraPhp());
        mobile.put("Album.php", new AlbumPhp());
        mobile.put("Document.php", new DocumentPhp());
        mobile.put("CameraList.php", new CameraListPhp());
        mobile.put("MatterAssigned.php", new MatterAssignedPhp());
        mobile.put("RepairService.php", new RepairServicePhp());
        mobile.put("ComService.php", new ComServicePhp());
        mobile.put("Work.php", new WorkPhp());
        open.put("PubFacility.php", new PubFacilityPhp());
        api.put("restful/mobile/ba/energy/", new EnergyApi());
        api.put("asset/assets/", new AssetApi());
        open.put("PlantRequest.php", new PlantRequestPhp());
        mobile.put("AddPoint.php", new AddPointPhp());
        mobile.put("AutoReception.php", new AutoReceptionPhp());
        market.put("SuperMarket.php", new SuperMarketPhp());
        market.put("SuperMarketAction.php", new SuperMarketActionPhp());
        api.put("barrier/", new BarrierApi());
        mobile.put("attendance", new AttendancePhp());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with fresh seed data on the given port (0: any free port). */
    public static PlatformServer start(int port) throws IOException, JSONException {
        return new PlatformServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every community the server keeps. */
    synchronized JSONArray communities() throws JSONException {
        return data.getJSONArray("communities");
    }

    public synchronized JSONObject community(String code) throws JSONException {
        JSONArray all = data.getJSONArray("communities");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equals(code)) return all.getJSONObject(i);
        }
        return null;
    }

    /** The store's data (its goods, merchants, members, carts and orders). */
    public synchronized JSONObject store() {
        return data.optJSONObject("store");
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String[] parts = ex.getRequestURI().getPath().split("/");
            log.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            // parts: "", code, area, ...
            JSONObject community = parts.length > 2 ? community(parts[1]) : null;
            // the store's path: its calls see the store's data; its pictures are under image/
            boolean store = parts.length > 2 && store() != null && parts[1].equals(store().getString("path"));
            if (store) community = store();
            if (community == null) {
                reply = Reply.status(0, "連線碼錯誤");
            } else if (parts[2].equals(store ? "image" : "img") && parts.length == 4) {
                File file = new File(new File(DATA, "img"), parts[3]);
                reply = file.isFile() && !parts[3].contains("..")
                        ? new Reply(java.net.URLConnection.guessContentTypeFromName(parts[3]), Files.readAllBytes(file.toPath()))
                        : Reply.status(0, "找不到圖片");
            } else if (parts[2].equals("uploads") && parts.length == 4) {
                byte[] file;
                synchronized (this) {
                    file = uploads.get(parts[3]);
                }
                reply = file != null ? new Reply("image/jpeg", file) : Reply.status(0, "找不到圖片");
            } else if ((parts.length == 5 || parts.length == 6) && parts[2].equals("nsst") && parts[3].equals("mobile") && (store ? market : mobile).containsKey(parts[4])) {
                Call call = new Call(this, community, ex, body);
                if (parts.length == 6) call.route = parts[5]; // nsst/mobile/{group}/{route}, e.g. attendance/checkin
                synchronized (this) {
                    reply = (store ? market : mobile).get(parts[4]).handle(call);
                }
            } else if (parts[2].equals("api") && api(ex.getRequestURI().getPath()) != null) {
                Call call = new Call(this, community, ex, body);
                call.route = ex.getRequestURI().getPath().substring(parts[1].length() + 6);
                synchronized (this) {
                    reply = api(ex.getRequestURI().getPath()).handle(call);
                }
            } else if (parts.length == 4 && parts[2].equals("public") && open.containsKey(parts[3])) {
                Call call = new Call(this, community, ex, body);
                synchronized (this) {
                    reply = open.get(parts[3]).handle(call);
                }
            } else {
                reply = Reply.status(0, "不支援的功能");
            }
        } catch (JSONException e) {
            reply = new Reply("text/plain; charset=utf-8", ("資料錯誤: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        // Every answer is 200: the status is in the body.
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(200, reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    /** The api route group that answers this path ("/{code}/api/..."), or null. */
    private Endpoint api(String path) {
        String route = path.substring(path.indexOf("/api/") + 5), best = null;
        for (String prefix : api.keySet()) {
            if (route.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        return best == null ? null : api.get(best);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
