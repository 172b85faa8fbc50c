package com.obdetra.map.util;

import android.util.Log;

/**
 * 调试输出
 */
public class OurSystem {

    public static void out(String msg) {
        Log.d("OurSystem", msg);
    }
}
