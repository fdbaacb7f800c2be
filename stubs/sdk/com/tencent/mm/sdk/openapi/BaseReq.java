/*
 * Stand-in for the WeChat SDK (no WeChat app on this phone): a request to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
