package com.galmevo.rf.hutlon.baidufacelogin.model;

/**
 * Access token the face cloud issues for the app's API key and secret key. Every other request
 * carries it until it expires.
 */
public class AccessToken {
    private final String accessToken;
    /** Lifetime in seconds, as the cloud gave it. */
    private final long expiresIn;
    private final long createTime;

    public AccessToken(String accessToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.createTime = System.currentTimeMillis();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** True once the lifetime has run out (a minute early, so a request in flight still holds). */
    public boolean hasExpired() {
        if (expiresIn <= 0) {
            return false;
        }
        return System.currentTimeMillis() - createTime >= (expiresIn - 60) * 1000L;
    }

    @Override
    public String toString() {
        return accessToken;
    }
}
