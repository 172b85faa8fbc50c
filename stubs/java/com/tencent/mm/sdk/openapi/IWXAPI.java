/*
 * Stand-in for the WeChat SDK (a sign-in and sharing service; the served SDK has other package
 * names): only the members that the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** WeChat counts as installed when package com.tencent.mm is. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat's package as an intent; false when WeChat is missing. */
    boolean sendReq(BaseReq req);

    /** Turns WeChat's answer carried by intent into a response for handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
