package com.tortadex.indigotv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stand-in portal of stubs/portal, then the launcher in Robolectric, and
 * what its home screen shows. Run with: mvn -q test -Dtest=LaunchHome
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHome {

    @Test
    public void launch() throws Exception {
        Portal.start();
        final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        final TextView status = home.findViewById(R.id.home_status);
        Portal.waitFor(() -> !status.getText().toString().equals(home.getString(R.string.connecting)));
        System.out.println(home.getString(R.string.app_name) + " home screen, portal " + StalkerThread.getHost() + ":");
        print(home.findViewById(android.R.id.content));
    }

    void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
