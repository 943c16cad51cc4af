/*
 * The start: does the host's part and no more. It starts the stand-in platform server, runs the
 * launcher (LoginActivity) under Robolectric, prints the screen's visible texts and saves a
 * screenshot as target/start.png.  Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixnevan.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        com.ixnevan.util.StoreUrl.address = "127.0.0.1:" + server.port() + "/c143"; // the store (限時搶購) at the stand-in
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + login.getClass().getSimpleName());
        for (String text : Screen.texts(login)) System.out.println("  " + text);
        System.out.println("screenshot: " + Screen.screenshot(login, "start").getPath());
        System.out.println("stand-in server: 127.0.0.1 port " + server.port()
                + " (自行設定), connection code c047, account resident01 / home1234 or admin01 / admin123");
        server.stop();
    }
}
