/* Stand-in for the WeChat OpenSDK, which can't be had here (see openapi/WXAPIFactory.java). */
package com.tencent.mm.opensdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;
}
