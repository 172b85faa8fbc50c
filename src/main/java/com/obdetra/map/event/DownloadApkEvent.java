/*
 * Carries the address of an APK to download as an immutable event with a single getter.
 */
package com.obdetra.map.event;

public class DownloadApkEvent {
    private String apkUrl;

    public DownloadApkEvent(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
