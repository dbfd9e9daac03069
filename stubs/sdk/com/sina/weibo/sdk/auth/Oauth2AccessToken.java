/*
 * Stand-in for the Weibo 4.x SDK's Oauth2AccessToken: the uid and access token of a signed-in
 * Weibo user.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;

    public Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
