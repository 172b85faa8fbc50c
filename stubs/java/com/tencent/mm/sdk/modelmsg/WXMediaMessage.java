/*
 * Stand-in for the WeChat SDK: the shared message (title, description, thumbnail, web page).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void toBundle(Bundle bundle) {
        bundle.putString("wx.title", title);
        bundle.putString("wx.description", description);
        bundle.putByteArray("wx.thumb", thumbData);
        bundle.putString("wx.webpageUrl", mediaObject.webpageUrl);
    }
}
