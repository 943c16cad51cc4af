/*
 * Stand-in platform server: the route group api/barrier/ (車道監控), the car-park barriers' gateway.
 * Data: the community's "barriers" in seed.json, each with its status tag, its open and close command
 * ids and its state (0 closed, 1 open).
 *   getBarrierStatus.php   GET ?tag=: {"tag": the tag, "status": the barrier's state}; an unknown tag
 *                          gets its tag back and a message, no status
 *   postBarrierSetting.php POST ID, Value: a barrier's open or close command with Value 1 sets its
 *                          state and answers {"result": 1}; any other command {"result": 0}
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BarrierApi implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONArray barriers = call.community.optJSONArray("barriers");
        if (barriers == null) barriers = new JSONArray();
        switch (call.route.substring("barrier/".length())) {
            case "getBarrierStatus.php": {
                JSONObject reply = new JSONObject().put("tag", call.param("tag"));
                for (int i = 0; i < barriers.length(); i++) {
                    JSONObject barrier = barriers.getJSONObject(i);
                    if (barrier.getString("tag").equals(call.param("tag"))) return PlatformServer.Reply.json(reply.put("status", barrier.getInt("status")));
                }
                return PlatformServer.Reply.json(reply.put("message", "無此設備"));
            }
            case "postBarrierSetting.php": {
                for (int i = 0; i < barriers.length(); i++) {
                    JSONObject barrier = barriers.getJSONObject(i);
                    boolean open = barrier.getString("open").equals(call.param("ID"));
                    if ((open || barrier.getString("close").equals(call.param("ID"))) && call.param("Value").equals("1")) {
                        barrier.put("status", open ? 1 : 0);
                        return PlatformServer.Reply.json(new JSONObject().put("result", 1));
                    }
                }
                return PlatformServer.Reply.json(new JSONObject().put("result", 0).put("message", "無此指令"));
            }
            default:
                return PlatformServer.Reply.json(new JSONObject().put("result", 0).put("message", "不支援的功能"));
        }
    }
}
