/*
 * Reads a title, location and stream address from the intent through readMedia, shows the first
 * two, and plays the address in a VideoView with playback controls. An empty address only shows a
 * toast and leaves the player idle. Playback is paused in onPause and stopped in onDestroy.
 */
package com.ixnevan;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnevan.util.CusToast;

/**
 * 攝影監控：播放清單所選攝影機的串流（extras：name 名稱、l 位置、url 串流網址）。
 */
public class VideoViewActivity extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        Bundle bundle = getIntent().getExtras();
        // Without extras an empty bundle is used, so readMedia returns three empty strings and the
        // no-address toast appears.
        if (bundle == null) bundle = new Bundle();
        String[] media = readMedia(bundle);

        ((TextView) findViewById(R.id.tvTitle)).setText(media[0]);
        ((TextView) findViewById(R.id.tvLocation)).setText(media[1]);
        findViewById(R.id.tvPageUp).setOnClickListener(v -> finish());

        videoView = (VideoView) findViewById(R.id.videoView);
        if (media[2] == null || media[2].equals("")) {
            CusToast.showToast(this, "沒有影像網址");
            // Returning here skips the controller, the error listener and playback, leaving an
            // empty player.
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CusToast.showToast(VideoViewActivity.this, "影像無法播放");
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and only the toast appears.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(media[2]));
        videoView.requestFocus();
        videoView.start();
    }

    /** 標題、副標與播放網址 */
    protected String[] readMedia(Bundle bundle) {
        // Each missing key gives an empty string; a subclass can override this to take the three
        // values from elsewhere.
        return new String[]{bundle.getString("name", ""), bundle.getString("l", ""), bundle.getString("url", "")};
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the player; it runs on every destroy, including after the
        // no-address return.
        if (videoView != null) videoView.stopPlayback();
        super.onDestroy();
    }
}
