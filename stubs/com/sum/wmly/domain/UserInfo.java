package com.sum.wmly.domain;

/** Stand-in for the HuaYou channel SDK's signed-in user (the channel's own library can't be had here). */
public class UserInfo {
    private final String username;
    private final String token;

    public UserInfo(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
