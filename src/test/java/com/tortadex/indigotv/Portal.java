package com.tortadex.indigotv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stalker.StandInPortal;

/**
 * Starts the stand-in portal of stubs/portal with fresh data on the port of the app's portal
 * setting, and waits on the main looper.
 */
class Portal {

    /** Starts it on its data with texts replaced, given as pairs (then without posters). */
    static Context start(String... replaced) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Path data = Paths.get("stubs/portal/portal.data");
        if (replaced.length > 0) {
            String text = new String(Files.readAllBytes(data), "UTF-8");
            for (int i = 0; i < replaced.length; i += 2) text = text.replace(replaced[i], replaced[i + 1]);
            data = Files.createTempFile("portal", ".data");
            Files.write(data, text.getBytes("UTF-8"));
        }
        StandInPortal.start(Uri.parse(context.getString(R.string.portal_url)).getPort(), data);
        new StalkerThread(context, null);
        StalkerThread.setAuth(null);
        // FileProvider keeps the storage roots of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Constants.parentPassword = "";
        return context;
    }

    /** The first login, as HomeActivity starts it. */
    static void connect() throws Exception {
        new StalkerThread(RuntimeEnvironment.getApplication(), null).run();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
