package com.obdetra.map.util;

import android.os.Environment;

public class SdcardUtil {

    /**
     * 外部存储根目录，不以"/"结尾
     */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
