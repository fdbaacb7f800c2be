/*
 * Stand-in for the QQ open SDK. Sharing is taken and reports nothing back, as on a phone with no
 * QQ app. Sign-in is a service: no QQ account is signed in until a caller (a test) sets one with
 * setAccount; login then completes on the main thread with {"ret":0,"openid":...} and fills the
 * QQToken, and without an account it reports onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static String accountOpenId;
    private static JSONObject accountInfo;

    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Signs a QQ account in on this phone (null openId signs it out); userInfo is the profile
     * UserInfo.getUserInfo reports, e.g. nickname, figureurl_qq_2, province and city.
     */
    public static void setAccount(String openId, JSONObject userInfo) {
        accountOpenId = openId;
        accountInfo = userInfo;
    }

    /**
     * The profile of the signed-in account when openId is that account's, else null.
     */
    public static JSONObject accountInfo(String openId) {
        return openId != null && openId.equals(accountOpenId) ? accountInfo : null;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Unlike the SDK, this opens no sign-in screen; the reply has no access_token or expires_in,
     * and the account is read at call time.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = accountOpenId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.onCancel();
                } else {
                    token.setOpenId(openId);
                    Map<String, Object> reply = new HashMap<String, Object>();
                    reply.put("ret", 0);
                    reply.put("openid", openId);
                    listener.onComplete(new JSONObject(reply));
                }
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "no QQ app to share " + params.getString("targetUrl") + " for " + appId);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "no QQ app to share " + params.getString("targetUrl") + " to QZone for " + appId);
    }
}
