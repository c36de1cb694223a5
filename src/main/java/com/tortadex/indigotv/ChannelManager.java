package com.tortadex.indigotv;

/**
 * Holds the title picked in MoviesActivity, and its category, for the detail screen.
 */
public class ChannelManager {
    private static VodChannel vodChannel;
    private static VodCategory vodCat;

    public static VodChannel getVodChannel() {
        return vodChannel;
    }

    public static void setVodChannel(VodChannel channel) {
        vodChannel = channel;
    }

    public static VodCategory getVodCat() {
        return vodCat;
    }

    public static void setVodCat(VodCategory cat) {
        vodCat = cat;
    }
}
