/*
 * Stand-in platform server: nsst/mobile/Document.php (文件與手冊), keyed by "mode": getDocumentForder
 * lists the community's document folders (forder_num: how many documents each holds), getDocument the
 * documents of folder "forderid" (docsum: its files; filesum, videosum: its pictures and videos),
 * getFile the files of document "document_id" as addresses this server serves (docarray). Data: the
 * community's "documents" in seed.json; the PDFs in data/img.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DocumentPhp implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONArray folders = call.community.optJSONArray("documents");
        switch (call.param("mode")) {
            case "getDocumentForder":
                return AlbumPhp.folders(folders, "documents");
            case "getDocument": {
                JSONArray rows = new JSONArray();
                JSONObject folder = AlbumPhp.find(folders, "forder_id", call.param("forderid"));
                JSONArray documents = folder == null ? new JSONArray() : folder.getJSONArray("documents");
                for (int i = 0; i < documents.length(); i++) {
                    JSONObject doc = documents.getJSONObject(i);
                    rows.put(new JSONObject().put("document_id", doc.getInt("document_id")).put("document_name", doc.getString("document_name"))
                            .put("docsum", AlbumPhp.count(doc, "files")).put("filesum", AlbumPhp.count(doc, "pics"))
                            .put("videosum", AlbumPhp.count(doc, "videos")));
                }
                return AlbumPhp.list(rows);
            }
            case "getFile":
                return AlbumPhp.media(call, AlbumPhp.inFolders(folders, "documents", "document_id", call.param("document_id")));
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }
}
