/*
 * Stand-in for the QQ open SDK: the sign-in token that Tencent.login fills.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
