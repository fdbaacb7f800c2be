/*
 * Stand-in for Tencent XG push, which no registry here serves: registering gives the device a fresh
 * token, kept until it unregisters, and reports it through onSuccess. No push messages arrive.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
    private static String token;

    /**
     * Answers at once, with no server round trip as XG makes.
     */
    public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(token, 0);
    }

    public static synchronized void unregisterPush(Context context) {
        token = null;
    }
}
