package com.ixnevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: run the main looper while replies arrive, follow started activities. */
class Host {

    /** Runs the main looper until the condition holds (replies come on other threads), at most 20 s. */
    static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one of the given class, and builds it as the host would. */
    static <T extends Activity> T follow(Activity from, Class<T> target) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) next[0] = i;
            return next[0] != null;
        });
        if (next[0] == null) throw new AssertionError(from.getClass().getSimpleName() + " didn't start " + target.getSimpleName());
        return Robolectric.buildActivity(target, next[0]).setup().get();
    }

    /** The view under root that the code wired to this listener, or null. */
    static View wiredTo(View root, View.OnClickListener listener) {
        if (shadowOf(root).getOnClickListener() == listener) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = wiredTo(((ViewGroup) root).getChildAt(i), listener);
            if (found != null) return found;
        }
        return null;
    }

    /** The home page's button wired to this listener, once the server's showIcon reply has placed it. */
    static View homeButton(HomePage home, View.OnClickListener listener) {
        View[] found = new View[1];
        idleUntil(() -> {
            for (View page : home.viewList) if (found[0] == null) found[0] = wiredTo(page, listener);
            return found[0] != null;
        });
        return found[0];
    }

    /** The home page's i-th button, once the server's showIcon reply has shown it. */
    static View homeButton(HomePage home, int i) {
        if (!idleUntil(() -> home.viewList.size() > i / 9
                && home.viewList.get(i / 9).findViewById(home.HomePageButton[i]).getVisibility() == View.VISIBLE)) {
            throw new AssertionError("home button " + i + " didn't show");
        }
        return home.viewList.get(i / 9).findViewById(home.HomePageButton[i]);
    }

    /** The titles of a list's rows, in the order it shows them. */
    static java.util.List<String> titles(ThreeInfoList list) {
        ListView view = list.findViewById(R.id.listView1);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) out.add(((com.ixnevan.module.CommonForm) view.getAdapter().getItem(i)).getTitle());
        return out;
    }

    /** The texts the activity shows. */
    static java.util.List<String> texts(Activity activity) {
        return stubserver.Screen.texts(activity);
    }

    /** Posts what DetailWebView posts for this intent (Robolectric's WebView loads nothing) and returns the page. */
    static String page(Intent intent) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(intent.getStringExtra("_url")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(intent.getStringExtra("_content").getBytes(StandardCharsets.UTF_8));
        if (!"text/html; charset=utf-8".equals(c.getContentType())) throw new AssertionError(c.getContentType());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The quick-login link a logged-in phone shows (住戶條碼 → 帳號快速登入), read from its QR code. */
    static String quickLoginCode(HomePage home) throws Exception {
        home.findViewById(R.id.btRCode).performClick();
        BarQRCode codes = follow(home, BarQRCode.class);
        ((ListView) codes.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
        return read(codes.findViewById(R.id.imageQuickCode)).getText();
    }

    /** What the bar code or QR code the image view shows reads as. */
    static Result read(ImageView view) throws Exception {
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))));
    }

    /** A password as the app keeps it in its preferences, read back. */
    static String decrypted(String stored) {
        return new String(com.ixnevan.util.AESUtil.DecryptAES(android.util.Base64.decode(stored, android.util.Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in from the launcher as a user does, and builds the home page it opens. */
    static HomePage login(int port, String code, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fillLogin(login, port, code, account, password);
        login.findViewById(R.id.btLogin).performClick();
        HomePage home = follow(login, HomePage.class);
        // the top bar's picture, which the other screens read, is stored once its reply has come
        android.content.SharedPreferences prefs = home.getSharedPreferences("com.ixnevan.prefs", Activity.MODE_PRIVATE);
        idleUntil(() -> prefs.contains(prefs.getString("comid", "") + prefs.getString("comname", "") + "top_bar_bmp"));
        return home;
    }

    /** Types the server's address through 自行設定 and the connection code, account and password. */
    static void fillLogin(Activity login, int port, String code, String account, String password) {
        login.findViewById(R.id.btnLoginMyself).performClick();
        login.findViewById(R.id.showPort).performClick();
        type(login, R.id.etIP, "127.0.0.1");
        type(login, R.id.etPort, String.valueOf(port));
        type(login, R.id.etCode, code);
        type(login, R.id.etAccount, account);
        type(login, R.id.etPasswd, password);
    }
}
