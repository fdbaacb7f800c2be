/*
 * Stand-in for the WeChat SDK (no WeChat app on this phone): a web page link to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
