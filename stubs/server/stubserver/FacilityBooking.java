/*
 * Stand-in platform server: the booking calls of public/PubFacility.php (facilities, free slots, head
 * counts, single and batch orders, who booked a slot).
 */
package stubserver;

import org.json.JSONException;

class FacilityBooking implements PlatformServer.Endpoint {

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        switch (call.param("func")) {
            default:
                return PlatformServer.Reply.status(0, "不支援的功能");
        }
    }
}
