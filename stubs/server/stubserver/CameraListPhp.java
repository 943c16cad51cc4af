/*
 * Stand-in platform server: nsst/mobile/CameraList.php (攝影監控), func getCameraList: the community's
 * cameras (the one in the request's path; the app sends no comid) with their name, place and stream
 * address on this server (built from the request's Host). Data: the community's "cameras" in seed.json;
 * the streams (short MP4 clips) in data/img.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraListPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        if (!call.param("func").equals("getCameraList")) return PlatformServer.Reply.status(0, "不支援的功能");
        JSONArray rows = new JSONArray();
        JSONArray cameras = call.community.optJSONArray("cameras");
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            JSONObject camera = cameras.getJSONObject(i);
            rows.put(new JSONObject().put("_name", camera.getString("name")).put("_location", camera.getString("location"))
                    .put("_url", call.pictureUrl(camera.getString("stream"))));
        }
        return AlbumPhp.list(rows);
    }

    /** The community's camera with this id, or null. */
    static JSONObject camera(JSONObject community, String id) throws JSONException {
        JSONArray cameras = community.optJSONArray("cameras");
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            if (cameras.getJSONObject(i).getString("id").equals(id)) return cameras.getJSONObject(i);
        }
        return null;
    }
}
