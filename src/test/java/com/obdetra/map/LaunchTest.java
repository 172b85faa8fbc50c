package com.obdetra.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.obdetra.map.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Launch through the manifest's launcher activity, and the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherMakesFoldersThenHandsOverToHomeAfterTwoSeconds() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> splashClass =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();

        assertTrue(new File(AppContext.getBasePath()).isDirectory());
        assertTrue(new File(AppContext.getTmpFolderPath()).isDirectory());
        assertTrue(new File(AppContext.getCacheFolderPath()).isDirectory());
        assertFalse(splash.isFinishing());

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("HomeActivity not started", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeLoadsUrlWithAppUserAgentAndRegistersBridge() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView webView = TestSupport.webViewOf(home);

        assertEquals(HomeActivity.URL, shadowOf(webView).getLastLoadedUrl());
        String systemUa = new WebView(home).getSettings().getUserAgentString();
        assertEquals(systemUa + AppContext.getAppendUserUserAgent() + "ludyApp",
                webView.getSettings().getUserAgentString());
        assertNotNull(shadowOf(webView).getJavascriptInterface("app"));
    }
}
