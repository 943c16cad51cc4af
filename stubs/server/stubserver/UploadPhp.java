/*
 * Stand-in platform server: nsst/mobile/uploadfile.php, one picture a multipart post (part "repairpic"):
 * keeps it and answers the name it is kept under, which the forms then send in their picture lists.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class UploadPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        byte[] picture = call.files.get("repairpic");
        if (picture == null || picture.length == 0) return PlatformServer.Reply.status(0, "沒有收到圖片");
        String name = call.community.getString("code") + "_" + (call.server.uploads.size() + 1) + ".jpg";
        call.server.uploads.put(name, picture);
        return PlatformServer.Reply.json(new JSONObject().put("status", 1).put("pic", name));
    }
}
