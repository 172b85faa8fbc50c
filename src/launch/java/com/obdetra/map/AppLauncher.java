package com.obdetra.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * Starts the app as its users do, under Robolectric (the app's host here): the manifest's launcher
 * activity, then whatever it hands over to, and prints what the home screen shows. Not a test:
 * run it with  mvn -q test -Dtest=AppLauncher
 * The stand-in server (stubs/server) runs beside it on this machine: -Dstandin.latest=VERSION and
 * -Dstandin.policy=1|2 set what the update endpoint answers, and -Dlauncher.grant=PERMISSION,...
 * the permissions that the user has already granted (the update check waits for storage).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.shared();
        server.latestVersion = System.getProperty("standin.latest", "1.0.0");
        server.policy = Integer.parseInt(System.getProperty("standin.policy", "2"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String grant = System.getProperty("launcher.grant", "");
        if (!grant.isEmpty()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grant.split(","));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String splashName = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(splashName).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Launched " + splashName);

        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) { // the splash hands over after 2 s
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("The splash started nothing");
            return;
        }
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        for (int i = 0; i < 30; i++) { // let network answers arrive
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Splash finished: " + splash.isFinishing() + "; now showing " + home.getClass().getName());
        for (int id : new int[]{R.id.rl_title, R.id.iv_back, R.id.tv_back, R.id.tv_title, R.id.tv_home}) {
            View view = home.findViewById(id);
            System.out.println("  " + home.getResources().getResourceEntryName(id) + ": "
                    + (view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE")
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        com.tencent.smtt.sdk.WebView x5 = home.findViewById(R.id.web_view);
        WebView webView = (WebView) x5.getView();
        System.out.println("  loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("  user agent: " + webView.getSettings().getUserAgentString());
        System.out.println("  page bridge 'app': " + shadowOf(webView).getJavascriptInterface("app"));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        System.out.println("  permission prompt: " + (asked == null ? "none" : String.join(",", asked.requestedPermissions)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("  dialog: " + (dialog != null && dialog.isShowing() ? describe(dialog) : "none"));
    }

    private static String describe(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        if (message == null) {
            message = dialog.findViewById(R.id.tv_content);
        }
        return dialog.getClass().getSimpleName() + (message != null ? " \"" + message.getText() + "\"" : "");
    }
}
