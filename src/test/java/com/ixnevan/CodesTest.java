/*
 * Robolectric tests for the resident code screen, the QR code maker and the asset scanner, run
 * against the server inherited from WithServer. Codes drawn on screen are decoded with Host.read
 * into ZXing results, so each test checks the encoded text and format rather than only that an
 * image appeared. The scanner test also checks that asset pages are downloaded and kept as files.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** 住戶條碼 (the user's bar code and QR code the server serves) and 設備資訊 (an asset's kept page found by its code). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodesTest extends WithServer {

    @Test
    public void theResidentCodesShowTheUsersServedBarCodeAndQrCode() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        home.findViewById(R.id.btRCode).performClick();
        BarQRCode codes = Host.follow(home, BarQRCode.class);
        // Waits until the activity's qrUrl field is set, which marks the server's reply as
        // handled.
        assertTrue(Host.idleUntil(() -> codes.qrUrl != null));

        ListView rows = codes.findViewById(R.id.listView1);
        ImageView shown = codes.findViewById(R.id.imageCode);
        // Row 0 and row 1 each put their code into the same ImageView, which is decoded after each
        // tap.
        rows.performItemClick(null, 0, 0);
        Result bar = Host.read(shown);
        stubserver.Screen.screenshot(codes, "resident_barcode");
        codes.findViewById(R.id.tvPageUp).performClick();
        rows.performItemClick(null, 1, 1);
        Result qr = Host.read(shown);
        stubserver.Screen.screenshot(codes, "resident_qrcode");
        // Both codes carry the same text and differ only in format.
        assertEquals("CODE_128 c047-102", bar.getBarcodeFormat() + " " + bar.getText());
        assertEquals("QR_CODE c047-102", qr.getBarcodeFormat() + " " + qr.getText());
    }

    @Test
    public void theQrCodeMadeOnTheButtonIsShown() throws Exception {
        // setup drives the activity through create, start and resume, so the button is ready to
        // click.
        CreateQRCode maker = org.robolectric.Robolectric.buildActivity(CreateQRCode.class).setup().get();
        maker.findViewById(R.id.bt001).performClick();
        assertEquals("QR code test", Host.read(maker.findViewById(R.id.ivQRCode)).getText());
    }

    @Test
    public void scanningAnAssetsCodeShowsItsKeptPageAndAnUnkeptOneNothing() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "admin01", "admin123");
        Host.homeButton(home, home.clickToQRCode).performClick();
        QrcodeViwer viewer = Host.follow(home, QrcodeViwer.class);
        assertTrue(Host.idleUntil(() -> "資料下載完成".equals(ShadowToast.getTextOfLatestToast())));
        // Pages for ids 1 to 3 must be stored as webpage_<id>.html in the app's files folder
        // before any scan happens.
        for (int id = 1; id <= 3; id++) assertTrue(new File(viewer.getFilesDir(), "webpage_" + id + ".html").isFile());

        // Camera permission is granted first, because the scan button needs it before it starts
        // the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String sticker = "http://127.0.0.1:" + server.port() + "/c047/api/asset/assets/show?id=";
        ShadowWebView page = shadowOf((WebView) viewer.findViewById(R.id.wvAssetData));
        // The scanned text is the sticker URL with the asset id appended; id 2 has a stored page.
        scan(viewer, sticker + "2");
        String shown = page.getLastLoadDataWithBaseURL().data;
        // The shown page must contain both names, and the first quoted text must come before the
        // second.
        assertTrue(shown, shown.contains("消防泵浦") && shown.contains("B2 機房")
                && shown.indexOf("試運轉、壓力錶校正") < shown.indexOf("年度消防安檢合格"));
        stubserver.Screen.screenshot(viewer, "asset_qrcode");

        // Id 9 has no stored page, so the last page must stay shown and no request may reach the
        // server; the log size is compared before and after.
        int calls = server.log.size();
        scan(viewer, sticker + "9");
        assertEquals(shown, page.getLastLoadDataWithBaseURL().data);
        assertEquals(calls, server.log.size());
    }

    /** Taps 掃描 and hands the scanner's result back as the device does. */
    private static void scan(Activity viewer, String text) {
        viewer.findViewById(R.id.ibScan).performClick();
        // Takes the intent the tap started for a result and answers it with RESULT_OK and a
        // SCAN_RESULT extra.
        Intent scan = shadowOf(viewer).getNextStartedActivityForResult().intent;
        shadowOf(viewer).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }
}
