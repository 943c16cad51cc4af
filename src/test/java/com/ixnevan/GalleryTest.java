/*
 * Drives the album, document and camera lists from a logged-in resident's home screen, checking
 * the rows, the sort buttons and what each row opens. Helpers log in and tap a home button, read
 * list rows as text once the reply is in, open a row and follow to the next activity, read grid
 * item names, and fetch a served file while checking its content type. Served files are fetched
 * over HTTP, so a page, an intent or an image can be compared with the exact bytes or URL the
 * server gives out.
 */
package com.ixnevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixnevan.module.CommonForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import stubserver.Screen;

/** 相本, 文件與手冊 and 攝影監控: the lists, what their rows open, and the media the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends WithServer {

    /** Logs the resident in and taps the home button at this place; the banner the next screens show has arrived. */
    private HomePage tapHome(int i) {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        // Home buttons are laid out nine to a page, so place i is on page i / 9. For example,
        // place 26 is on page 2 at index 26 of HomePageButton.
        View button = home.viewList.get(i / 9).findViewById(home.HomePageButton[i]);
        assertTrue(Host.idleUntil(() -> button.getVisibility() == View.VISIBLE && prefs().contains("47幸福社區top_bar_bmp")));
        button.performClick();
        return home;
    }

    /** The rows the list shows once the server's reply is in: "title amount" (cameras: "name place"). */
    private static List<String> rows(ThreeInfoList list, int count) {
        ListView view = list.findViewById(R.id.listView1);
        // Waits until the adapter holds exactly count items, so a partial list never passes.
        assertTrue(Host.idleUntil(() -> view.getAdapter().getCount() == count));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CommonForm row = (CommonForm) view.getAdapter().getItem(i);
            // Album and document rows have a title and an amount. Camera rows have no title and
            // are shown by name and location instead.
            rows.add(row.getTitle() != null ? row.getTitle() + " " + row.getAmount() : row.getRname() + " " + row.getRlocation());
        }
        return rows;
    }

    private static <T extends android.app.Activity> T open(ThreeInfoList list, int row, Class<T> next) {
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(null, row, row);
        return Host.follow(list, next);
    }

    private static String[] names(GalleryActivity gallery) {
        GridView grid = gallery.findViewById(R.id.gridDoc);
        // Each grid item is a map, and its "text" entry is the name shown under the cell.
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null));
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("text"));
        return names;
    }

    private String served(String file) {
        // URL of a file under /c047/img/ on the inherited server's port.
        return "http://127.0.0.1:" + server.port() + "/c047/img/" + file;
    }

    private static byte[] fetch(String url, String type) throws Exception {
        // Asserts the Content-Type the server sends before reading the body, for example
        // image/jpeg for a .jpg file.
        URLConnection c = new URL(url).openConnection();
        assertEquals(type, c.getContentType());
        return c.getInputStream().readAllBytes();
    }

    @Test
    public void albumFoldersAlbumsThePhotoGridAPictureLargeAndTheAlbumsFilesAndVideos() throws Exception {
        HomePage home = tapHome(3); // 相本
        ThreeInfoList folders = Host.follow(home, ThreeInfoList.class);
        assertEquals(Arrays.asList("社區活動 2", "公共設施 1"), rows(folders, 2));
        // button1 re-sorts the folders by title, and button2 then re-sorts them by album count,
        // which here brings back the first order.
        folders.findViewById(R.id.button1).performClick(); // 標題
        assertEquals(Arrays.asList("公共設施 1", "社區活動 2"), rows(folders, 2));
        folders.findViewById(R.id.button2).performClick(); // 相本數
        assertEquals(Arrays.asList("社區活動 2", "公共設施 1"), rows(folders, 2));

        ThreeInfoList albums = open(folders, 0, ThreeInfoList.class);
        // One event's photos, files and videos are separate rows, each with its own count.
        assertEquals(Arrays.asList("中秋晚會 3", "中秋晚會_檔案 2", "中秋晚會_影片 1", "春季大掃除 2"), rows(albums, 4));

        // the photo grid: each picture the server serves, then one tapped and shown large. The grid decodes
        // on three threads at once; Robolectric's native graphics set themselves up on a first decode and
        // can race there (an abort or a hang), so the host decodes once on the main thread first.
        for (String file : new String[]{"album_moon_1.png", "album_moon_2.jpg"}) BitmapFactory.decodeFile("stubs/server/data/img/" + file);
        GalleryActivity grid = open(albums, 0, GalleryActivity.class);
        GridView photos = grid.findViewById(R.id.gridPhoto);
        assertTrue(Host.idleUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3));
        Screen.screenshot(grid, "album_grid"); // lays the grid out: its cells start their downloads
        // A cell counts as loaded once its drawable is a BitmapDrawable, and all three must load.
        assertTrue(Host.idleUntil(() -> {
            for (int i = 0; i < 3; i++) if (!(((ImageView) photos.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) return false;
            return true;
        }));
        Screen.screenshot(grid, "album_grid");
        photos.getChildAt(1).performClick();
        assertTrue(Host.idleUntil(() -> grid.findViewById(R.id.RLWebBigView).isShown()));
        String page = shadowOf((WebView) grid.findViewById(R.id.webBigView)).getLastLoadDataWithBaseURL().data;
        // The large view's page must embed the served bytes exactly, base64 encoded, under the
        // data:image/png prefix.
        assertTrue(page.contains("data:image/png;base64," + Base64.getEncoder().encodeToString(fetch(served("album_moon_2.jpg"), "image/jpeg"))));
        Screen.screenshot(grid, "album_picture");

        // the album's files: a picture opens large in place
        GalleryActivity files = open(albums, 1, GalleryActivity.class);
        assertArrayEquals(new String[]{"晚會海報.jpg", "晚會節目單.pdf"}, names(files));
        ((GridView) files.findViewById(R.id.gridDoc)).performItemClick(null, 0, 0);
        Bitmap poster = ((BitmapDrawable) ((ImageView) files.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        // Only the pixel count is checked, 240 × 320 = 76800, so either orientation passes.
        assertEquals(240 * 320, poster.getWidth() * poster.getHeight());
        Screen.screenshot(files, "album_file_picture");

        // the album's videos go to the phone's player
        GalleryActivity videos = open(albums, 2, GalleryActivity.class);
        assertArrayEquals(new String[]{"晚會花絮"}, names(videos));
        ((GridView) videos.findViewById(R.id.gridDoc)).performItemClick(null, 0, 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(served("album_moon_clip.mp4"), play.getDataString());
        // Confirms that the URL handed to the player is served as video/mp4.
        fetch(play.getDataString(), "video/mp4");

        // a photo album closed while its server can't be reached: no grid was made, and it closes all the same
        unreachable();
        GalleryActivity unanswered = open(albums, 0, GalleryActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(unanswered);
    }

    @Test
    public void aDocumentOpensItsPdfInThePdfJsViewer() throws Exception {
        HomePage home = tapHome(5); // 櫃台服務
        featureButtonView menu = Host.follow(home, featureButtonView.class);
        // In the counter-service menu, the fourth feature button opens the document folders.
        menu.findViewById(R.id.btFeatureBtn04).performClick(); // 文件資料
        ThreeInfoList folders = Host.follow(menu, ThreeInfoList.class);
        assertEquals(Arrays.asList("設備手冊 1", "管理規章 2"), rows(folders, 2));
        folders.findViewById(R.id.button1).performClick(); // 標題
        assertEquals(Arrays.asList("管理規章 2", "設備手冊 1"), rows(folders, 2));

        ThreeInfoList documents = open(folders, 0, ThreeInfoList.class);
        assertEquals(Arrays.asList("社區管理規約 1", "垃圾分類說明 1"), rows(documents, 2));
        GalleryActivity files = open(documents, 0, GalleryActivity.class);
        assertArrayEquals(new String[]{"社區管理規約.pdf"}, names(files));
        ((GridView) files.findViewById(R.id.gridDoc)).performItemClick(null, 0, 0);

        assertTrue(files.findViewById(R.id.RLWebBigView).isShown());
        String viewer = shadowOf((WebView) files.findViewById(R.id.webBigView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + served("doc_rules.pdf"), viewer);
        // The viewer URL carries the PDF URL after "file=", and + 5 skips those five characters.
        // The fetched bytes must equal the file on disk.
        byte[] pdf = fetch(viewer.substring(viewer.indexOf("file=") + 5), "application/pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/doc_rules.pdf")), pdf);
        // the viewer and the pdf.js it loads are in the app's assets
        for (String asset : new String[]{"pdfjs/web/viewer.html", "pdfjs/build/pdf.min.js", "pdfjs/build/pdf.worker.min.js"}) {
            // Each asset must open and have bytes available.
            assertTrue(files.getAssets().open(asset).available() > 0);
        }
    }

    @Test
    public void aCameraOpensItsStream() throws Exception {
        // Place 26 sits on the third home page, since 26 / 9 = 2.
        HomePage home = tapHome(26); // 攝影監控
        ThreeInfoList cameras = Host.follow(home, ThreeInfoList.class);
        assertEquals(Arrays.asList("大廳 1F 大廳入口", "停車場 B1 車道出入口", "中庭 1F 中庭花園"), rows(cameras, 3));
        Screen.screenshot(cameras, "camera_list");

        VideoViewActivity video = open(cameras, 1, VideoViewActivity.class);
        // The row's "name place" text is split into the video screen's title and location fields.
        assertEquals("停車場", ((TextView) video.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("B1 車道出入口", ((TextView) video.findViewById(R.id.tvLocation)).getText().toString());
        assertEquals(served("cam_parking.mp4"), video.getIntent().getStringExtra("url"));
        fetch(served("cam_parking.mp4"), "video/mp4");
    }
}
