/*
 * Shows one alarm's details: the "_content" extra is Base64-decoded as UTF-8 HTML, reduced to
 * plain text, and the src of its first img or iframe is treated as an MJPEG stream. When a stream
 * exists, credentials embedded in its URL are split off and MjpegSurfaceView starts an MjpegPlayer
 * thread that reads frames with MjpegStreamReader and draws them, reconnecting after errors.
 * onStop stops the thread and onStart restarts it from the last URL. createLayout must run before
 * the content is parsed, because it creates the text and stream views that parsing fills.
 */
package com.ixnevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class AlarmDetailActivity extends AppCompatActivity {

    /**
     * These are static, but they are cleared for each alarm before its URL is parsed.
     */
    private static String USER = "";
    /**
     * Holds the password split from the stream URL; empty when the URL has none.
     */
    private static String PASS = "";
    /**
     * Screen density from preferences, used by decodeBase64 to scale the banner.
     */
    static float density = 1;
    Bundle bundle;
    private TextView tvContent;
    private MjpegSurfaceView mjpegView;
    private TextView tvPageUp = null;
    private TextView tvTitle = null;
    private SharedPreferences spfs = null;
    VolleyNetworkController volleyNC = null;
    UserInfo userInfo = null;

    /**
     * Going back simply finishes this activity.
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        public void onClick(View arg0) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_alert_detail);
        createLayout();
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);


        initialize();
        setClickListen();

        String encodedContent = getIntent().getStringExtra("_content");
        // Without the extra, only the header, banner and title are set up.
        if (encodedContent == null) {
            return;
        }

        byte[] decodedBytes = Base64.decode(encodedContent, Base64.DEFAULT);
        String htmlContent = new String(decodedBytes, StandardCharsets.UTF_8);
        HtmlContent content = HtmlParser.parse(htmlContent);
        tvContent.setText(content.text);

        if (content.streamUrl != null) {
            USER = "";
            PASS = "";
            int pos = content.streamUrl.indexOf("@");
            if (pos > 0) { // 有帳號密碼
                String s0 = content.streamUrl.substring(0, pos);
                content.streamUrl = content.streamUrl.substring(pos + 1);
                int p = s0.indexOf("://");
                if (p > 0) {
                    content.streamUrl = s0.substring(0, p + 3) + content.streamUrl;
                    s0 = s0.substring(p + 3);
                }
                p = s0.indexOf(":");
                USER = p < 0 ? s0 : s0.substring(0, p);
                PASS = p < 0 ? "" : s0.substring(p + 1);
            }

            mjpegView.setVisibility(View.VISIBLE);
            mjpegView.start(content.streamUrl, USER, PASS);
        } else {
            mjpegView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the stream only if onStop cleared the player and a URL was started earlier;
        // after onCreate the player already exists, so this does nothing.
        mjpegView.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the reader thread while the activity is hidden.
        mjpegView.stop();
    }

    /**
     * Adds the text view at the top and an 800 px high stream view anchored to the bottom with a
     * 20 px margin into the fldetail container.
     */
    private View createLayout() {
        FrameLayout contentFrame = new FrameLayout(this);
        ViewGroup mainLayout = findViewById(R.id.fldetail);

        tvContent = new TextView(this);
        tvContent.setTextSize(16);
        tvContent.setPadding(24, 18, 24, 18);
        tvContent.setTextColor(Color.BLACK);
        // A multiplier of 0.8 draws lines closer together than normal.
        tvContent.setLineSpacing(0, 0.8f);

        mjpegView = new MjpegSurfaceView(this);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams mjpegParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                800);
        mjpegParams.bottomMargin = 20;
        mjpegParams.gravity = Gravity.BOTTOM;

        mainLayout.addView(tvContent, textParams);
        mainLayout.addView(mjpegView, mjpegParams);

        return mainLayout;
    }


    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        bundle = this.getIntent().getExtras();

        spfs = this.getSharedPreferences("com.ixnevan.prefs", MainActivity.MODE_PRIVATE);
        density = spfs.getFloat("density", 1);
        // The banner key combines company id, company name and "top_bar", with "_bmp" appended for
        // the stored image.
        String prefs = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
        if (!spfs.getString(prefs + "_bmp", "").equals("")) {
            ImageView mImageView = (ImageView) this.findViewById(R.id.image_banner);
            mImageView.setImageBitmap(decodeBase64(spfs.getString(prefs + "_bmp", "")));
        }

        String comId = spfs.getString("comid", "");
        String userId = spfs.getString("userid", "");
        userInfo = new UserInfo(comId, userId);

        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);
        TextView tvDetailHead = this.findViewById(R.id.tvTitle);
        // The launching intent must carry extras with a "title"; otherwise bundle is null here.
        tvDetailHead.setText(bundle.getString("title"));


        tvPageUp = (TextView) findViewById(R.id.tvPageUp);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }


    private void setClickListen() {
        tvPageUp.setOnClickListener(clickToPageUp);
    }


    /**
     * The result is always scaled to 360 x 49 times density, ignoring aspect ratio, e.g. density 2
     * gives 720 x 98; the input must be a decodable image, or decodeByteArray returns null.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        Bitmap mBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return Bitmap.createScaledBitmap(mBitmap, (int) (360 * density), (int) (49 * density), false);
    }


    static class HtmlParser {
        /**
         * Runs of blank lines collapse to one newline, e.g. "a\n\n\nb" becomes "a\nb". The stream
         * source is the first img or iframe in document order; a matching element without src
         * yields an empty string rather than null.
         */
        static HtmlContent parse(String html) {
            Document doc = Jsoup.parse(html);
            HtmlContent content = new HtmlContent();

            // Order matters. <br> and <hr> are handled before the generic tag strip, or they would
            // be removed with it. Entities are unescaped only after stripping, so an escaped
            // "&lt;" is not treated as a tag.
            String text = doc.body().html()
                    // 移除 <br>
                    .replaceAll("(?i)<br */?>", "")
                    // 將 <hr> 換為線條（你可以換成其他符號）
                    .replaceAll("(?i)<hr[^>]*>", "\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n")
                    // 去除所有標籤
                    .replaceAll("<[^>]+>", "")
                    // trim 空白
                    .trim();

            text = Parser.unescapeEntities(text, true);
            // 移除空行
            text = text.replaceAll("\n{2,}", "\n");
            content.text = text;

            Element media = doc.selectFirst("img, iframe");
            content.streamUrl = media != null ? media.attr("src") : null;

            return content;
        }
    }

    /**
     * The last URL and credentials are kept so resume can restart after stop; start stops any
     * running player first, so each view runs at most one player thread.
     */
    class MjpegSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private MjpegPlayer player;
        private String lastUrl, lastUser, lastPass;

        public MjpegSurfaceView(Context context) {
            super(context);

            getHolder().addCallback(this);
        }


        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        public void start(String url, String user, String pass) {
            lastUrl = url;
            lastUser = user;
            lastPass = pass;
            stop();
            player = new MjpegPlayer(getHolder(), url, user, pass);
            player.start();
        }

        private void resume() {
            if (player == null && lastUrl != null) {
                start(lastUrl, lastUser, lastPass);
            }
        }

        public void stop() {
            if (player != null) {
                player.shutdown();
                player = null;
            }
        }


        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The thread is stopped when the surface goes away, before it can draw to a missing
            // surface.
            stop();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    }


    /**
     * Loops until shutdown: connects with Basic authentication and draws frames until the stream
     * ends or fails. An exception waits 2 s before reconnecting; a clean end of stream reconnects
     * at once.
     */
    class MjpegPlayer extends Thread {
        private final SurfaceHolder holder;
        private final String url;
        private final String user, pass;
        private volatile boolean running = true;

        MjpegPlayer(SurfaceHolder holder, String url, String user, String pass) {
            this.holder = holder;
            this.url = url.replaceAll("http://.*@", "http://");
            this.user = user;
            this.pass = pass;
        }

        void shutdown() {
            // The volatile flag is checked by both loops, so the thread exits at its next check.
            running = false;
            interrupt();
        }


        @Override
        public void run() {
            while (running) {
                HttpURLConnection conn = null;
                try {
                    // The header is sent even with empty credentials, e.g. user "u" and password
                    // "" encode "u:"; NO_WRAP keeps the value on one line.
                    String authHeader = "Basic " + Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP);

                    URL u = new URL(url);
                    conn = (HttpURLConnection) u.openConnection();
                    conn.setRequestProperty("Authorization", authHeader);
                    // A stalled connect or read throws after 5 s, which leads to the retry path.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();

                    MjpegStreamReader reader = new MjpegStreamReader(conn.getInputStream());
                    while (running) {
                        Bitmap frame = reader.readFrame();
                        if (frame == null) break;

                        // lockCanvas returns null while no surface exists, and that frame is
                        // dropped; each frame is stretched to the canvas clip bounds on a black
                        // background.
                        Canvas canvas = holder.lockCanvas();
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK);
                            Rect dst = canvas.getClipBounds();
                            canvas.drawBitmap(frame, null, dst, null);
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                } catch (Exception e) {
                    SystemClock.sleep(2000); // retry after short delay
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }
    }

    /**
     * Extracts JPEG images from a multipart MJPEG byte stream by scanning for the FF D8 start
     * marker and copying bytes through the FF D9 end marker, skipping boundaries and part headers.
     */
    class MjpegStreamReader {
        private final InputStream input;

        MjpegStreamReader(InputStream in) {
            this.input = new BufferedInputStream(in, 4096);
        }

        Bitmap readFrame() throws IOException {
            ByteArrayOutputStream jpegBuffer = new ByteArrayOutputStream();
            int prev = 0, curr = 0;
            boolean inJpeg = false;

            // If the stream ends before a complete image, the buffer holds partial or no data,
            // decodeByteArray returns null, and the player leaves its frame loop and reconnects.
            while ((curr = input.read()) != -1) {
                if (inJpeg) {
                    jpegBuffer.write(curr);
                    if (prev == 0xFF && curr == 0xD9) break; // End of JPEG
                } else if (prev == 0xFF && curr == 0xD8) {
                    jpegBuffer.write(0xFF);
                    jpegBuffer.write(0xD8);
                    inJpeg = true;
                }
                // prev carries the last byte across iterations so two-byte markers are detected;
                // after a start marker it is D8, so the marker bytes cannot be misread as an end
                // marker.
                prev = curr;
            }

            byte[] data = jpegBuffer.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    /**
     * Result of HtmlParser.parse: the cleaned text and the first media src, which is null when the
     * page has no img or iframe.
     */
    static class HtmlContent {
        String text;
        String streamUrl;
    }


}
