/*
 * Stand-in platform server: nsst/mobile/Album.php (相本), keyed by "mode": getAlbumForder lists the
 * community's album folders (forder_num: how many albums each holds), getAlbum the albums of folder
 * "forderid" (picsum, filesum, videosum: how many pictures, files and videos each holds), getPicture
 * the pictures, files and videos of album "albumid" as addresses this server serves (built from the
 * request's Host). Data: the community's "albums" in seed.json; the media files in data/img.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlbumPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONArray folders = call.community.optJSONArray("albums");
        switch (call.param("mode")) {
            case "getAlbumForder":
                return folders(folders, "albums");
            case "getAlbum": {
                JSONArray rows = new JSONArray();
                JSONObject folder = find(folders, "forder_id", call.param("forderid"));
                JSONArray albums = folder == null ? new JSONArray() : folder.getJSONArray("albums");
                for (int i = 0; i < albums.length(); i++) {
                    JSONObject album = albums.getJSONObject(i);
                    rows.put(new JSONObject().put("album_id", album.getInt("album_id")).put("album_name", album.getString("album_name"))
                            .put("picsum", count(album, "pics")).put("filesum", count(album, "files")).put("videosum", count(album, "videos")));
                }
                return list(rows);
            }
            case "getPicture":
                return media(call, inFolders(folders, "albums", "album_id", call.param("albumid")));
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }

    /** A list reply in the app's envelope. */
    static PlatformServer.Reply list(JSONArray rows) throws JSONException {
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("jasonarray", rows));
    }

    /** The folders' rows: id, name and how many of "inner" each holds. */
    static PlatformServer.Reply folders(JSONArray folders, String inner) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; folders != null && i < folders.length(); i++) {
            JSONObject folder = folders.getJSONObject(i);
            rows.put(new JSONObject().put("forder_id", folder.getInt("forder_id")).put("forder_name", folder.getString("forder_name"))
                    .put("forder_num", String.valueOf(folder.getJSONArray(inner).length())));
        }
        return list(rows);
    }

    /** How many of this kind the item holds, as the text the app compares with "0". */
    static String count(JSONObject item, String kind) {
        JSONArray all = item.optJSONArray(kind);
        return String.valueOf(all == null ? 0 : all.length());
    }

    static JSONObject find(JSONArray items, String key, String id) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt(key)).equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    /** The item with this id in any of the folders' "inner" lists, or null. */
    static JSONObject inFolders(JSONArray folders, String inner, String key, String id) throws JSONException {
        for (int i = 0; folders != null && i < folders.length(); i++) {
            JSONObject found = find(folders.getJSONObject(i).getJSONArray(inner), key, id);
            if (found != null) return found;
        }
        return null;
    }

    /** An album's (or a document's) pictures, files and videos, each at this server's address. */
    static PlatformServer.Reply media(PlatformServer.Call call, JSONObject item) throws JSONException {
        if (item == null) return PlatformServer.Reply.status(0, "找不到資料");
        JSONArray pics = new JSONArray(), docs = new JSONArray(), videos = new JSONArray();
        JSONArray names = item.optJSONArray("pics");
        for (int i = 0; names != null && i < names.length(); i++) {
            pics.put(new JSONObject().put("pic_src", call.pictureUrl(names.getString(i))));
        }
        JSONArray files = item.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            docs.put(new JSONObject().put("doc_src", call.pictureUrl(f.getString("file"))).put("doc_name", f.getString("name")));
        }
        JSONArray clips = item.optJSONArray("videos");
        for (int i = 0; clips != null && i < clips.length(); i++) {
            JSONObject v = clips.getJSONObject(i);
            videos.put(new JSONObject().put("video_src", call.pictureUrl(v.getString("file"))).put("video_name", v.getString("name")));
        }
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("picarray", pics).put("docarray", docs).put("videoarray", videos));
    }
}
