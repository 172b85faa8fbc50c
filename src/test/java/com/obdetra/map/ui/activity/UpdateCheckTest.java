/*
 * Runs the update check that HomeActivity makes against the local test server once storage is
 * granted. Fields on the server set the latest version, the update policy, the download path and
 * the status of the update reply, and each test sets them before starting the activity. The check
 * is asynchronous, so tests wait with idleUntil for the update dialog, the progress dialog, the
 * toast or the install intent. Accepting the update downloads the APK into the cache folder and
 * opens it in the installer through the FileProvider.
 */
package com.obdetra.map.ui.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.obdetra.map.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obdetra.map.App;
import com.obdetra.map.AppContext;
import com.obdetra.map.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The update check that HomeActivity starts once storage permission is granted, against the
 * stand-in update server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The server is made in setUp, before any activity, so the request sent at launch reaches it;
     * home is set by each test, since starting it begins the check.
     */
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Version "9.0.0" is taken to be newer than App.appVersion. Policy 2 gives an optional update
     * and policy 1 a forced one, as the tests below show. Returns the dialog once it has shown.
     */
    private AlertDialog updateDialog(int policy) throws Exception {
        server.latestVersion = "9.0.0";
        server.policy = policy;
        home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the message text from the alert's standard android.R.id.message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedAndOpenedInTheInstaller() throws Exception {
        AlertDialog dialog = updateDialog(2);
        // The first request the server sees is the update query, with the current version and
        // type=android.
        assertTrue(server.requests.get(0).startsWith("/appapi/update?"));
        assertTrue(server.requests.get(0).contains("version=" + App.appVersion));
        assertTrue(server.requests.get(0).contains("type=android"));
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The optional update can be cancelled and has both buttons.
        assertTrue(shadowOf(dialog).isCancelable());

        // Accepting first shows a progress dialog, then starts the installer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Intent install = TestSupport.nextStarted(home);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.obdetra.map.fileProvider", uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The APK is saved in the cache folder under the URI's last segment; the server serves 64
        // KiB of zeros, which are compared byte for byte.
        File apk = new File(AppContext.getCacheFolderPath(), uri.getLastPathSegment());
        assertArrayEquals(new byte[64 * 1024], Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndCannotBeCancelled() throws Exception {
        // The forced policy hides the negative button and makes the dialog non-cancelable.
        AlertDialog dialog = updateDialog(1);
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        // The server's default latest version matches the app, so no dialog should come.
        home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE);
        assertTrue(idleUntil(() -> !server.requests.isEmpty()));
        // The sleep and the idle give the reply time to arrive and post any dialog before its
        // absence is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadShowsItsCodeAndOpensTheLinkInTheBrowser() throws Exception {
        // A download path with no file makes the download fail, and the error dialog shows error
        // code -2.
        server.downloadPath = "/missing.apk";
        updateDialog(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message(ShadowDialog.getLatestDialog()).contains("错误码 -2")));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();

        // The error dialog's positive button opens the download link in the browser.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = TestSupport.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url("/missing.apk"), browser.getDataString());
    }

    @Test
    public void serverErrorGivesTheNetworkToast() throws Exception {
        // A 503 reply gives the network toast and no dialog.
        server.updateStatus = 503;
        home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE);
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("访问网络异常，请检查网络连接!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
