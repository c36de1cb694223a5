package com.tortadex.indigotv;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the update server for its newest version ({"version": "...", "url": "<apk>"}). The result
 * is the update when that version is newer than Constants.softwareVersion, else null. The update
 * found is kept for MyForceUpdateActivity.
 */
public class CheckIndivisualUpdateTask extends AsyncTask<String, String, SoftwareUpdate> {

    public static SoftwareUpdate foundUpdate;

    @Override
    protected SoftwareUpdate doInBackground(String... strings) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StalkerThread.getUpdateUrl()).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            JSONObject latest = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            String version = latest.getString("version");
            if (Float.parseFloat(version) > Float.parseFloat(Constants.softwareVersion)) {
                foundUpdate = new SoftwareUpdate(version, latest.getString("url"));
                return foundUpdate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
