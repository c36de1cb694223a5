/*
 * Shows the launcher screen, wires its two buttons to open the movie list and the settings screen,
 * and starts a StalkerThread to log in to the portal. The thread reports back through
 * connectHandler with message 1 or 0, which sets the status text. The two static helpers are
 * called by other screens: isItSmartTv picks the TV layout, and hideActionBar makes a screen
 * full-screen.
 */
package com.tortadex.indigotv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The launcher: connects to the portal and offers Movies and Settings.
 */
public class HomeActivity extends AppCompatActivity {

    TextView status;

    /**
     * The Handler(Callback) constructor binds to the looper of the constructing thread. That is
     * the main thread here, so StalkerThread's sendEmptyMessage runs this callback on the UI
     * thread rather than on the worker.
     */
    Handler connectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any code other than 1 shows the not-connected text, and StalkerThread sends only 1
            // or 0.
            status.setText(msg.what == 1 ? R.string.connected : R.string.not_connected);
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        hideActionBar(this);
        // status must be found before the thread starts, because the handler writes to it.
        status = (TextView) findViewById(R.id.home_status);

        findViewById(R.id.home_movies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MoviesActivity.class));
            }
        });
        findViewById(R.id.home_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SettingActivity.class));
            }
        });

        // A new thread and a new login run on each onCreate. The StalkerThread constructor also
        // rewrites the shared static host, mac and update url from resources.
        new StalkerThread(this, connectHandler).start();
    }

    /**
     * A TV is a television UI mode or the TV screen density.
     */
    public static boolean isItSmartTv(UiModeManager uiModeManager, int densityDpi) {
        // Either test is enough. A null manager falls back to the density check alone.
        return (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || densityDpi == DisplayMetrics.DENSITY_TV;
    }

    /**
     * Hides the action bar and the system bars again, as after a dialog has closed.
     */
    public static void hideActionBar(Activity activity) {
        // Both the window flag and the system UI flags are set, so the status and navigation bars
        // are hidden, not just the title.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Only the platform action bar is hidden; getActionBar gives null when the theme has none.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
