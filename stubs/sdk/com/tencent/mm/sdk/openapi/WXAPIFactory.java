/*
 * Stand-in for the WeChat SDK, as on a phone with no WeChat app: registration and requests are
 * taken and refused (false), and no answer ever comes back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, unlike the SDK's signature check.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "no WeChat app to take request " + req.transaction + " of " + appId);
                return false;
            }
        };
    }
}
