/*
 * Stand-in platform server: {publicpath}/public/PubFacility.php (mode=PubFacility), the public facilities:
 * the user's bookings and their cancelling; the booking calls go on to FacilityBooking.
 */
package stubserver;

import org.json.JSONException;

class PubFacilityPhp implements PlatformServer.Endpoint {

    private final FacilityBooking booking = new FacilityBooking();

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        switch (call.param("func")) {
            default:
                return booking.handle(call);
        }
    }
}
