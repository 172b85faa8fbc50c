package com.obdetra.map.helper;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.obdetra.map.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obdetra.map.AppContext;
import com.obdetra.map.TestSupport;
import com.obdetra.map.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * app.downloadApk from the page and DownloadApkHepler, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private StandInServer server;
    private final byte[] apk = new byte[100_000];

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        Arrays.fill(apk, (byte) 7);
        server.put("/liqi.apk", apk);
    }

    @Test
    public void pageDownloadReportsEachTenthThenOpensTheInstaller() throws Exception {
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        WebView webView = TestSupport.webViewOf(home);
        TestSupport.appOf(home).downloadApk(server.url("/liqi.apk"));
        List<String> calls = TestSupport.pageCalls(webView,
                () -> "javascript:onDownloadComplete()".equals(shadowOf(webView).getLastLoadedUrl()));

        List<String> expected = new ArrayList<>(Arrays.asList("javascript:onDownloadStart()"));
        for (int p = 10; p <= 100; p += 10) {
            expected.add("javascript:onDownloadProgress('" + p + "')");
        }
        expected.add("javascript:onDownloadComplete()");
        assertEquals(expected, calls);
        assertArrayEquals(apk, Files.readAllBytes(new File(AppContext.getCacheFolderPath(), "liqi.apk").toPath()));
        Intent install = TestSupport.nextStarted(home);
        assertEquals("content://com.obdetra.map.fileProvider/cache/liqi.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void pageHearsOfAServerErrorAndAMissingPermissionIsAskedFor() throws Exception {
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        WebView webView = TestSupport.webViewOf(home);
        TestSupport.appOf(home).downloadApk(server.url("/gone.apk"));
        TestSupport.pageCalls(webView, () -> shadowOf(webView).getLastLoadedUrl().contains("onDownloadError"));
        assertEquals("javascript:onDownloadError(\"Server returned HTTP 404 Not Found\")",
                shadowOf(webView).getLastLoadedUrl());

        HomeActivity denied = TestSupport.startHome();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        TestSupport.appOf(denied).downloadApk(server.url("/liqi.apk"));
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void helperShowsProgressAndInstallsOrToastsTheErrorOrStopsOnCancel() throws Exception {
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE);
        String out = AppContext.getCacheFolderPath() + "helper.apk";
        new DownloadApkHepler(home, server.url("/liqi.apk"), out).download();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> !dialog.isShowing()));
        assertEquals(100, dialog.getCurrentProgress());
        assertEquals("content://com.obdetra.map.fileProvider/cache/helper.apk", TestSupport.nextStarted(home).getDataString());

        new DownloadApkHepler(home, server.url("/gone.apk"), out).download();
        assertTrue(idleUntil(() -> "Server returned HTTP 404 Not Found".equals(ShadowToast.getTextOfLatestToast())));

        new DownloadApkHepler(home, server.url("/liqi.apk"), out).download();
        ShadowDialog.getLatestDialog().cancel();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
