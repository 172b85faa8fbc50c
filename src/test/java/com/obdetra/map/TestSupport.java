package com.obdetra.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.obdetra.map.helper.AppJavaScriptInterface;
import com.obdetra.map.ui.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests share: the page's side of the WebView, idling the main looper while background
 * work (AsyncTask, Rx, HTTP) finishes, and the stand-in server with its defaults.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The shared stand-in server, back at its defaults. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.shared();
        server.latestVersion = App.appVersion;
        server.policy = 2;
        server.downloadPath = StandInServer.APK_PATH;
        server.updateStatus = 200;
        server.requests.clear();
        return server;
    }

    /**
     * HomeActivity on a device with its storage mounted, the folders that the splash makes, and
     * these permissions granted.
     */
    public static HomeActivity startHome(String... grantedPermissions) {
        return homeController(grantedPermissions).get();
    }

    public static ActivityController<HomeActivity> homeController(String... grantedPermissions) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static cache; each test has its own external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A fresh bus: the activities of earlier tests stay registered on the old one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        new File(AppContext.getTmpFolderPath()).mkdirs();
        new File(AppContext.getCacheFolderPath()).mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    public static WebView webViewOf(Activity home) {
        com.tencent.smtt.sdk.WebView x5 = home.findViewById(R.id.web_view);
        return (WebView) x5.getView();
    }

    /** The `app` object that the page calls. */
    public static AppJavaScriptInterface appOf(Activity home) {
        return (AppJavaScriptInterface) shadowOf(webViewOf(home)).getJavascriptInterface("app");
    }

    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Idles the main looper until done holds; false after 15 s. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity that the activity starts, waiting for it while idling the main looper. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        if (!idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null)) {
            throw new AssertionError("no activity started");
        }
        return started[0];
    }

    /**
     * Runs the main looper one task at a time until done holds, and returns every URL that the
     * WebView loaded meanwhile (the page calls, "javascript:..."), in order.
     */
    public static List<String> pageCalls(WebView webView, BooleanSupplier done) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        String last = shadowOf(webView).getLastLoadedUrl();
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(last)) {
                calls.add(url);
                last = url;
            }
        }
        return calls;
    }
}
