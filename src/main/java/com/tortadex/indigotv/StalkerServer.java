package com.tortadex.indigotv;

/**
 * The portal account this box logs in with. The portal asks for it only when get_profile answers
 * status 2; an empty username means no login is used.
 */
public class StalkerServer {
    private String username, password;

    public StalkerServer(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public boolean isCredetialUsed() {
        return username != null && !username.isEmpty();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
