/*
 * Builds absolute folder paths by putting the sdcard root from SdcardUtil in front of the relative
 * constants in AppConstant.Cache. It also builds a user-agent string by appending a fixed app tag,
 * after a space, to the default agent from AppUtil.
 */
package com.obdetra.map;

import com.obdetra.map.util.AppUtil;
import com.obdetra.map.util.SdcardUtil;

public class AppContext {
    public static String getAppendUserUserAgent(){
        return  AppUtil.getDefaultUserAgent() + " FFD v1.0.0_180926";
    }

    public static String getBasePath(){
        return SdcardUtil.getSdcardPath() + AppConstant.Cache.BASE_PATH;
    }

    public static String getTmpFolderPath(){
        return SdcardUtil.getSdcardPath() + AppConstant.Cache.TMP_PATH;
    }

    public static String getCacheFolderPath() {
        return SdcardUtil.getSdcardPath() + AppConstant.Cache.CACHE_PATH;
    }

}
