/*
 * Stand-in for the WeChat SDK (no WeChat app on this phone): receiver of WeChat's requests and answers.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
