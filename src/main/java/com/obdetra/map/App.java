package com.obdetra.map;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

public class App extends Application {

    private static Context sContext;
    /**
     * versionName of the manifest, sent as "version" by the update check.
     */
    public static String appVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
