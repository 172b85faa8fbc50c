/*
 * Pairs an Android package name with a wechatId string in an immutable object. Both fields are set
 * only by the constructor, and neither is checked for null.
 */
package com.obdetra.map.entity;

public class ThirdApp {
    private String packageName;
    private String wechatId;

    public ThirdApp(String packageName, String wechatId) {
        this.packageName = packageName;
        this.wechatId = wechatId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getWechatId() {
        return wechatId;
    }
}
