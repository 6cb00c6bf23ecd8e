package com.taltevel.helper.callback;

/**
 * The account confirmed by the login server: channel user id and its token.
 */
public class AuthInfo {
    private String channelUserId;
    private String token;

    public AuthInfo(String channelUserId, String token) {
        this.channelUserId = channelUserId;
        this.token = token;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    @Override
    public String toString() {
        return "AuthInfo{channelUserId=" + channelUserId + ", token=" + (token == null ? "null" : "***") + "}";
    }
}
