package com.tortadex.indigotv;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.Vector;

/**
 * The Stalker portal's HTTP API: every call is a GET of server/load.php whose answer is JSON
 * {"js": ...}.
 */
public class StalkerProtocol {
    private static final String TAG = "StalkerProtocol";
    /** The HTTP error code of the last call, 0 after a good answer, -1 when no answer came. */
    private static int lastError = 0;

    /**
     * Sends one load.php call and returns its "js" value, or null when the portal gave no good
     * answer (lastError tells why).
     */
    static Object load(String mac, String url, String bearer, String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "server/load.php?" + query + "&JsHttpRequest=1-xml").openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Cookie", "mac=" + URLEncoder.encode(mac, "UTF-8") + "; stb_lang=en; timezone=UTC");
            if (bearer != null) {
                c.setRequestProperty("Authorization", "Bearer " + bearer);
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                lastError = code;
                return null;
            }
            String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            lastError = 0;
            return new JSONObject(answer).get("js");
        } catch (Exception e) {
            Log.d(TAG, "load: " + query + " " + e);
            lastError = -1;
            return null;
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static int getLastError() {
        return lastError;
    }

    public static String getBearer(String mac, String url) {
        Object js = load(mac, url, null, "type=stb&action=handshake");
        return js instanceof JSONObject ? ((JSONObject) js).optString("token", null) : null;
    }

    /**
     * 0 when the profile is open, 2 when the portal wants a login first, -1 on failure. The
     * profile's parent password is kept.
     */
    public static int getProfiles(String mac, String url, String bearer, Context context) {
        Object js = load(mac, url, bearer, "type=stb&action=get_profile");
        if (!(js instanceof JSONObject)) return -1;
        JSONObject profile = (JSONObject) js;
        if (profile.has("parent_password")) {
            setParentPassword(profile.optString("parent_password"));
        }
        return profile.optInt("status", -1);
    }

    public static boolean doAuth(String mac, String url, String bearer, String login, String password) {
        return Boolean.TRUE.equals(load(mac, url, bearer, "type=stb&action=do_auth&login=" + encode(login) + "&password=" + encode(password)));
    }

    /**
     * One page (from 1) of the portal's VOD titles; empty past the last page, null on failure.
     */
    public static Vector<VodChannel> getVodChannels(String mac, String url, String auth, int page) {
        Object js = load(mac, url, auth, "type=vod&action=get_ordered_list&category=*&p=" + page);
        if (!(js instanceof JSONObject)) return null;
        JSONArray data = ((JSONObject) js).optJSONArray("data");
        Vector<VodChannel> channels = new Vector<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            channels.add(new VodChannel(data.optJSONObject(i)));
        }
        return channels;
    }

    /**
     * One level of a title's series tree: seasons ("0"/"0"), a season's episodes (its id/"0") or
     * an episode's files (its season_id/its id). Each child gets parent set; null on failure.
     */
    public static Vector<VodFile> getVodFiles(String mac, String url, String auth, VodCategory cat, VodChannel ch, VodFile parent, int start, String seriesId, String episodeId, String query) {
        Object js = load(mac, url, auth, "type=vod&action=get_ordered_list&movie_id=" + ch.channelId() + "&season_id=" + seriesId
                + "&episode_id=" + episodeId + "&category=" + (cat != null ? cat.id : "*") + "&p=" + start + query);
        if (!(js instanceof JSONObject)) return null;
        JSONArray data = ((JSONObject) js).optJSONArray("data");
        Vector<VodFile> files = new Vector<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            VodFile f = new VodFile();
            f.id = o.optString("id");
            f.name = o.optString("name");
            f.cmd = o.optString("cmd");
            f.url = o.optString("url");
            f.protocol = o.optString("protocol");
            f.season_id = o.optString("season_id", null);
            f.series_id = o.optString("series_id", null);
            f.series_number = o.optString("series_number", null);
            f.is_season = o.optInt("is_season") == 1;
            f.is_episode = o.optInt("is_episode") == 1;
            f.is_file = o.optInt("is_file") == 1;
            f.parent = parent;
            files.add(f);
        }
        return files;
    }

    /**
     * Asks the portal for a temporary link to a path; the stream url is the last word of the
     * answer's cmd. Empty on failure.
     */
    public static String createVodTmpUrl(String mac, String url, String auth, String path, String serieName, String query) {
        Object js = load(mac, url, auth, "type=vod&action=create_link&cmd=" + encode(path) + "&series=" + encode(serieName) + query);
        if (!(js instanceof JSONObject)) return "";
        String ls[] = ((JSONObject) js).optString("cmd").trim().split(" ");
        return ls[ls.length - 1];
    }

    public static String getParentPassword() {
        return Constants.parentPassword;
    }

    public static void setParentPassword(String password) {
        Constants.parentPassword = password;
    }

    public static void getSettingsInfo(String mac, String url, String auth) {
        Object js = load(mac, url, auth, "type=stb&action=get_settings_profile");
        if (js instanceof JSONObject && ((JSONObject) js).has("parent_password")) {
            setParentPassword(((JSONObject) js).optString("parent_password"));
        }
    }

    /**
     * Asks the portal to change the parent password: "true" when it did, else "error".
     */
    public static String sendParentPassInfo(String mac, String url, String auth, String current, String pass, String repeatPass) {
        Object js = load(mac, url, auth, "type=stb&action=set_parent_password&parent_password=" + encode(current)
                + "&pass=" + encode(pass) + "&repeat_pass=" + encode(repeatPass));
        return Boolean.TRUE.equals(js) ? "true" : "error";
    }

    /**
     * Reads the account's expiry and registration dates into Constants.
     */
    public static void getAccountInfo(String mac, String url, String auth) {
        Object js = load(mac, url, auth, "type=account_info&action=get_main_info");
        if (js instanceof JSONObject) {
            Constants.deviceExpiryDate = ((JSONObject) js).optString("end_date");
            Constants.subExpiryDate = ((JSONObject) js).optString("reg_date");
        }
        if (Constants.subExpiryDate.isEmpty()) {
            Constants.subExpiryDate = "No Info Available!";
        }
    }
}
