package com.tortadex.indigotv;

/**
 * A newer version of the app on the update server, and where its APK is.
 */
public class SoftwareUpdate {
    public String version;
    public String apkUrl;

    public SoftwareUpdate(String version, String apkUrl) {
        this.version = version;
        this.apkUrl = apkUrl;
    }
}
