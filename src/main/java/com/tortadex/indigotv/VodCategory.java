package com.tortadex.indigotv;

/**
 * The portal category a VOD title belongs to. Its id is sent with every VOD request.
 */
public class VodCategory {
    public String id;

    public VodCategory(String id) {
        this.id = id;
    }
}
