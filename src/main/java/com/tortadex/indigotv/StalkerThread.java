package com.tortadex.indigotv;

import android.content.Context;
import android.os.Handler;

/**
 * Holds the portal settings (string resources) and the bearer of the session. As a thread it does
 * the first login: bearer, profile, and the credential login when the portal asks for one. The
 * handler then gets message 1 when connected, else 0.
 */
public class StalkerThread extends Thread {
    private static String host, mac, auth, updateUrl;
    private static StalkerServer activeServer;
    Context context;
    Handler handler;

    public StalkerThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        host = context.getString(R.string.portal_url);
        mac = context.getString(R.string.portal_mac);
        updateUrl = context.getString(R.string.update_url);
        activeServer = new StalkerServer(context.getString(R.string.portal_login), context.getString(R.string.portal_password));
    }

    @Override
    public void run() {
        boolean connected = false;
        String bearer = StalkerProtocol.getBearer(mac, host);
        if (bearer != null) {
            int profileResult = StalkerProtocol.getProfiles(mac, host, bearer, context);
            if (profileResult == 2 && activeServer.isCredetialUsed()
                    && StalkerProtocol.doAuth(mac, host, bearer, activeServer.getUsername(), activeServer.getPassword())) {
                profileResult = StalkerProtocol.getProfiles(mac, host, bearer, context);
            }
            if (profileResult == 0) {
                auth = bearer;
                connected = true;
            }
        }
        if (handler != null) {
            handler.sendEmptyMessage(connected ? 1 : 0);
        }
    }

    public static String getHost() {
        return host;
    }

    public static String getMac() {
        return mac;
    }

    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String bearer) {
        auth = bearer;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static StalkerServer getActiveServer() {
        return activeServer;
    }
}
