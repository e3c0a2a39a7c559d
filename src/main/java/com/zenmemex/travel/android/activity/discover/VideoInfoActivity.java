/*
 * Plays one video from the "url" extra in a VideoView with standard media controls, showing html
 * text below it. Playback starts in onCreate, is paused in onPause and is stopped in onDestroy.
 */
package com.zenmemex.travel.android.activity.discover;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;

/**
 * 资讯详情 (视频): plays the video at the extra "url", with the text in the extra "content" below.
 */
public class VideoInfoActivity extends DetailActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_info);
        setTitle("视频");
        String url = getIntent().getStringExtra("url");
        String content = getIntent().getStringExtra("content");

        ((TextView) findViewById(R.id.tv_content)).setText(content == null ? "" : Html.fromHtml(content));
        videoView = (VideoView) findViewById(R.id.vv_video);
        videoView.setMediaController(new MediaController(this));
        // When the url is empty or missing, no source is set; the player stays idle but the
        // controller is still attached.
        if (!StringUtils.isEmpty(url)) {
            videoView.setVideoURI(Uri.parse(CommonUtils.withHttpPrefix(url)));
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused. This class does not resume it on return, so the user
        // restarts it from the controls.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback runs before super.onDestroy, so the player is released while the activity
        // still exists.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
