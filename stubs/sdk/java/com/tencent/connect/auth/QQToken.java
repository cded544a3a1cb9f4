// Stand-in for the QQ SDK: the session a Tencent instance holds.
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    private String mAccessToken;
    private String mOpenId;
    private long mExpiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpiresAt = token == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
    }
}
