/*
 * Maps Android permission strings to Chinese display names through a map filled once in a static
 * initializer.
 */
package com.obdetra.map.constants;

import java.util.HashMap;
import java.util.Map;

public class PromissionConst {
    private static Map<String, String> promissionMap = null;
    static {
        promissionMap = new HashMap<String, String>();
        promissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE", "存储空间权限");
        promissionMap.put("android.permission.CAMERA", "相机权限");
        promissionMap.put("android.permission.ACCESS_COARSE_LOCATION", "定位权限");
        promissionMap.put("android.permission.READ_PHONE_STATE", "电话权限（第三方地图定位需要）");
    }
    /**
     * Only four permissions are listed. Any other string, or null, returns null, so callers must
     * handle a missing name.
     */
    public static String getPromisisonName(String promission){
        return promissionMap.get(promission);
    }
}
