package com.tortadex.indigotv;

public class Constants {
    public static String softwareVersion = "";
    /** The one store of the parent password; StalkerProtocol reads and writes it too. */
    public static String parentPassword = "";
    public static String deviceExpiryDate = "";
    public static String subExpiryDate = "";
}
