/*
 * Stand-in for the QQ open SDK: reads the profile of the account signed in through the token, on
 * the main thread; with no such account it reports onError.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read from setAccount, unlike the QQ SDK, which fetches the profile over the
                // network.
                JSONObject info = Tencent.accountInfo(token.getOpenId());
                if (info == null) {
                    listener.onError(new UiError(-1, "not signed in", null));
                } else {
                    listener.onComplete(info);
                }
            }
        });
    }
}
