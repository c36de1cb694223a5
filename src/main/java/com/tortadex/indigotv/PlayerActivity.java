/*
 * Reads the "name" and "url" extras from its intent, shows the name, and starts the VideoView on
 * the parsed url, full-screen.
 */
package com.tortadex.indigotv;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the "url" extra and shows the "name" extra.
 */
public class PlayerActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        HomeActivity.hideActionBar(this);
        // The intent must carry extras, because the next lines read from them without a null
        // check.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.player_name)).setText(extras.getString("name"));
        videoView = (VideoView) findViewById(R.id.player_video);
        // A failure to set or start the video is only printed. The screen stays up with the name
        // shown and no playback.
        try {
            videoView.setVideoURI(Uri.parse(extras.getString("url")));
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
