package com.tortadex.indigotv;

import java.util.ArrayList;

/**
 * One node of a title's series tree on the portal: a season, an episode or a playable file.
 * Children are appended to vodFileList once fetched.
 */
public class VodFile {
    public String id;
    public String name;
    public String cmd;
    public String url;
    public String protocol = "";
    public String season_id;
    public String series_id;
    public String series_number;
    public boolean is_season;
    public boolean is_episode;
    public boolean is_file;
    public VodFile parent;
    public ArrayList<VodFile> vodFileList = new ArrayList<>();
}
