/*
 * Stand-in for the WeChat SDK: a request to WeChat, written into the intent that sendReq starts.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public static final String EXTRA_TYPE = "wx.type";

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putString("wx.transaction", transaction);
    }
}
