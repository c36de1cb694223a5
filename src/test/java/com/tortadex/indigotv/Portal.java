package com.tortadex.indigotv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stalker.StandInPortal;

/**
 * Starts the stand-in portal of stubs/portal with fresh data on the port of the app's portal
 * setting, and waits on the main looper.
 */
class Portal {

    static Context start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInPortal.start(Uri.parse(context.getString(R.string.portal_url)).getPort(), Paths.get("stubs/portal/portal.data"));
        new StalkerThread(context, null);
        StalkerThread.setAuth(null);
        Constants.parentPassword = "";
        return context;
    }

    /** The first login, as HomeActivity starts it. */
    static void connect() throws Exception {
        new StalkerThread(RuntimeEnvironment.getApplication(), null).run();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
