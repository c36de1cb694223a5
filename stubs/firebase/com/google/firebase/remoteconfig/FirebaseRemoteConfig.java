// Stand-in for Firebase Remote Config, which no registry here serves (see README).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves: only the members the app
 * calls. fetch() reads the key/value pairs as one JSON object from the url in the system property
 * "remoteconfig.url" (default: the stand-in portal of stubs/portal on this machine), off the main
 * thread; getString returns them only after activateFetched(), and "" for an unknown key.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(System.getProperty("remoteconfig.url", "http://localhost:18088/remote_config"));
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    JSONObject values = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, values.getString(key));
                    }
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = map;
                    }
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }).start();
        return source.getTask();
    }

    public synchronized boolean activateFetched() {
        if (fetched.isEmpty()) return false;
        active = fetched;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }
}
