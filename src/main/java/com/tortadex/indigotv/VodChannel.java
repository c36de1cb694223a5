/*
 * Parses one entry of the portal's VOD list JSON into fields using opt getters, so a missing key
 * gives 0, "" or false instead of throwing. cmd is turned into the playable url by streamUrl, and
 * useCustomProtocol decides from that url whether a temporary link is needed first. The category
 * is built from category_id.
 */
package com.tortadex.indigotv;

import org.json.JSONObject;

/**
 * One VOD title of the portal's list.
 */
public class VodChannel {
    private int id;
    private String name, description, logo, cmd, ratingImdb, ratingMpaa, age, genres, year, time, director, actors;
    private boolean censored;
    private int hasFiles;
    private String selectedSerie = "";
    private VodCategory cat;

    public VodChannel(JSONObject item) {
        // optInt gives 0 when id is missing or not a number.
        id = item.optInt("id");
        name = item.optString("name");
        description = item.optString("description");
        logo = item.optString("screenshot_uri");
        cmd = item.optString("cmd");
        // A title is censored only when the value is exactly 1; a missing key means not censored.
        censored = item.optInt("censored") == 1;
        ratingImdb = item.optString("rating_imdb");
        ratingMpaa = item.optString("rating_mpaa");
        age = item.optString("age");
        genres = item.optString("genres_str");
        year = item.optString("year");
        time = item.optString("time");
        director = item.optString("director");
        actors = item.optString("actors");
        hasFiles = item.optInt("has_files");
        // Each title gets its own VodCategory, with id "" when category_id is missing.
        cat = new VodCategory(item.optString("category_id"));
    }

    public int channelId() {
        return id;
    }

    public String channelNumber() {
        return String.valueOf(id);
    }

    public String channelName() {
        return name;
    }

    public String channelCategory() {
        return genres;
    }

    public String channelDescription() {
        return description;
    }

    public String logoUrl() {
        return logo;
    }

    /**
     * The last word of the portal's cmd ("ffmpeg http://..." gives the url).
     */
    public String streamUrl() {
        String ls[] = cmd.trim().split(" ");
        return ls[ls.length - 1];
    }

    /**
     * A stream without an http, https, rtmp or rtsp scheme is a portal path that needs a
     * temporary link first.
     */
    public boolean useCustomProtocol() {
        String url = streamUrl();
        return !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("rtmp://") && !url.startsWith("rtsp://");
    }

    public boolean isCensored() {
        return censored;
    }

    public String getRatingImdb() {
        return ratingImdb;
    }

    public String getRatingMpaa() {
        return ratingMpaa;
    }

    public String getAge() {
        return age;
    }

    public String getYear() {
        return year;
    }

    public String getTime() {
        return time;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public VodCategory getCat() {
        return cat;
    }

    public String getSelectedSerie() {
        return selectedSerie;
    }

    public int getHasFiles() {
        return hasFiles;
    }
}
