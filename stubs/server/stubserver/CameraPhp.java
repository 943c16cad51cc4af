/*
 * Stand-in platform server: nsst/mobile/Camera.php?id=N, the stream of one of community.cameras, as an
 * IP camera serves it: MJPEG (multipart/x-mixed-replace), a few small JPEG frames drawn here in the
 * camera's colour with a white bar that moves from frame to frame. The alarm notices' <img> name it.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

class CameraPhp implements PlatformServer.Endpoint {

    private static final int FRAMES = 4, W = 160, H = 120;

    @Override
    public PlatformServer.Reply handle(PlatformServer.Call call) throws JSONException {
        JSONObject camera = CameraListPhp.camera(call.community, call.param("id"));
        if (camera == null) return PlatformServer.Reply.status(0, "找不到攝影機");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < FRAMES; i++) {
                BufferedImage frame = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = frame.createGraphics();
                g.setColor(Color.decode(camera.getString("color")));
                g.fillRect(0, 0, W, H);
                g.setColor(Color.WHITE);
                g.fillRect(i * W / FRAMES, 0, W / FRAMES, H / 6);
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(frame, "jpg", jpeg);
                stream.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                jpeg.writeTo(stream);
                stream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            stream.write("--frame--\r\n".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new PlatformServer.Reply("multipart/x-mixed-replace; boundary=frame", stream.toByteArray());
    }
}
