/*
 * Stand-in for the WeChat SDK (no WeChat app on this phone): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
