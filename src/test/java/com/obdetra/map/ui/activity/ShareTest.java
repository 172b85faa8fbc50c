/*
 * Checks the page's share calls by the intents they start in com.tencent.mm. Web-page shares
 * download a thumbnail from the local test server and put it into the intent extras, together with
 * title, description, URL, scene and the ID of an installed partner app. Image and QR-code shares
 * write share.png into AppContext's tmp folder and pass it as EXTRA_STREAM. The helpers read that
 * file back, either to compare a pixel or to decode the QR code with ZXing. Denied storage
 * permission stops a share before any file is written.
 */
package com.obdetra.map.ui.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.obdetra.map.TestSupport.appOf;
import static com.obdetra.map.TestSupport.idleUntil;
import static com.obdetra.map.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdetra.map.AppContext;
import com.obdetra.map.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The page's share calls, checked on WeChat's side.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The storage permission the activity needs for every share test.
     */
    private static final String STORAGE = WRITE_EXTERNAL_STORAGE;

    /**
     * Reads the share.png file the activity last wrote and decodes it; a missing file throws,
     * which fails the test.
     */
    private static Bitmap shareFile() throws Exception {
        byte[] png = Files.readAllBytes(new File(AppContext.getTmpFolderPath(), "share.png").toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** What a QR code picture in the share file says. */
    private static String decodeShareFile() throws Exception {
        Bitmap bitmap = shareFile();
        // getPixels fills ARGB ints row by row with stride w. RGBLuminanceSource turns them into
        // grey levels and HybridBinarizer thresholds them. QRCodeReader throws if it finds no
        // code, so a bad image fails the test.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /**
     * Builds a one-pixel PNG of the given colour, which the server serves as a thumbnail or image
     * so the colour can be checked after the round trip; PNG is lossless, so the quality of 100
     * has no effect.
     */
    private static byte[] png(int color) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void webPageIsSharedUnderAnInstalledPairedAppThenThePageHearsOfIt() throws Exception {
        StandInServer server = TestSupport.server();
        server.put("/thumb.png", png(Color.RED));
        // com.tencent.mm is the share target, and com.UCMobile is the partner app whose ID and
        // package appear as caller below.
        TestSupport.installPackage("com.tencent.mm");
        TestSupport.installPackage("com.UCMobile");
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<HomeActivity> controller = TestSupport.homeController(STORAGE);
        HomeActivity home = controller.get();

        // Scene 1 is the moments share; friend shares below use scene 0.
        appOf(home).shareWeb2Moments("Title", "Desc", server.url("/thumb.png"), "https://app-host.example/a");
        Intent moments = nextStarted(home);
        assertEquals("com.tencent.mm", moments.getPackage());
        assertEquals(1, moments.getIntExtra("wx.scene", -1));
        assertEquals("Title", moments.getStringExtra("wx.title"));
        assertEquals("Desc", moments.getStringExtra("wx.description"));
        assertEquals("https://app-host.example/a", moments.getStringExtra("wx.webpageUrl"));
        // The thumbnail bytes must decode as an image, which shows the download from the server
        // reached the intent.
        assertNotNull(BitmapFactory.decodeByteArray(moments.getByteArrayExtra("wx.thumb"), 0,
                moments.getByteArrayExtra("wx.thumb").length));
        assertEquals("WECHAT_APP_ID_UC", moments.getStringExtra("wx.appId"));
        assertEquals("com.UCMobile", moments.getStringExtra("wx.caller"));

        // Pausing and resuming stands for coming back from the share screen; on resume the
        // activity calls shareComplete() in the page.
        controller.pause().resume();
        assertEquals("javascript:shareComplete()", shadowOf(TestSupport.webViewOf(home)).getLastLoadedUrl());

        // All three entry points share to a friend. _configAppShare and _configWechatShare take
        // (title, url, desc, thumb), unlike shareWeb2WechatFriend's (title, desc, thumb, url), yet
        // all three end in the same extras.
        for (Runnable friendCall : new Runnable[]{
                () -> appOf(home).shareWeb2WechatFriend("T", "D", server.url("/thumb.png"), "https://x/1"),
                () -> appOf(home)._configAppShare("T", "https://x/1", "D", server.url("/thumb.png"), "", ""),
                () -> appOf(home)._configWechatShare("T", "https://x/1", "D", server.url("/thumb.png"))}) {
            friendCall.run();
            // nextStarted takes the intent off the queue, so each pass of the loop reads its own
            // intent.
            Intent friend = nextStarted(home);
            assertEquals(0, friend.getIntExtra("wx.scene", -1));
            assertEquals("https://x/1", friend.getStringExtra("wx.webpageUrl"));
            assertEquals("D", friend.getStringExtra("wx.description"));
        }
    }

    @Test
    public void withoutPairedAppTheUcBrowserDownloadIsOffered() throws Exception {
        HomeActivity home = TestSupport.startHome(STORAGE);
        // Neither package is installed here, and nothing listens on port 1, so the thumbnail fetch
        // fails too; the flow still ends at the download dialog.
        appOf(home).shareWeb2WechatFriend("T", "D", "http://127.0.0.1:1/none.png", "https://x/1");
        // The dialog comes after background work, so idleUntil polls until it appears.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent browser = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://down2.uc.cn/ucbrowser/v2/platform/android.php", browser.getDataString());
    }

    @Test
    public void imageGoesToTheMomentsScreenWithItsDescriptionAndToTheFriendScreen() throws Exception {
        StandInServer server = TestSupport.server();
        server.put("/pic.png", png(Color.BLUE));
        HomeActivity home = TestSupport.startHome(STORAGE, READ_EXTERNAL_STORAGE);
        // The image goes to ShareToTimeLineUI with its text in the Kdescription extra.
        appOf(home).shareImage2Moments(server.url("/pic.png"), "look");
        Intent moments = nextStarted(home);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertEquals("look", moments.getStringExtra("Kdescription"));
        Uri stream = moments.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is the tmp share.png, and its blue pixel shows the downloaded
        // image was written there.
        assertEquals(new File(AppContext.getTmpFolderPath(), "share.png").getPath(), stream.getPath());
        assertEquals(Color.BLUE, shareFile().getPixel(0, 0));

        appOf(home).shareImage2WechatFriend(server.url("/pic.png"));
        Intent friend = nextStarted(home);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        // The friend screen, ShareImgUI, gets no description.
        assertNull(friend.getStringExtra("Kdescription"));
    }

    @Test
    public void qrCodeOfTheUrlIsSharedThroughTheFileProvider() throws Exception {
        HomeActivity home = TestSupport.startHome(STORAGE, READ_EXTERNAL_STORAGE);
        // The QR code encodes the given URL, and the file is offered through the FileProvider
        // authority under its "tmp" path.
        appOf(home).shareQRcode2Moments("https://x/invite?u=7", "scan me");
        Intent moments = nextStarted(home);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertEquals("scan me", moments.getStringExtra("Kdescription"));
        assertEquals(Uri.parse("content://com.obdetra.map.fileProvider/tmp/share.png"),
                moments.getParcelableExtra(Intent.EXTRA_STREAM));
        // Decoding the written file gives back exactly the shared URL.
        assertEquals("https://x/invite?u=7", decodeShareFile());

        appOf(home).shareQRcode2WechatFriend("https://x/q");
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void deniedStorageGivesItsToastAndSharesNothing() {
        HomeActivity home = TestSupport.startHome(STORAGE);
        // Only write storage is granted, so the share first asks for the missing permission.
        appOf(home).shareQRcode2WechatFriend("https://x/q");
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        // The first result is 0 (PERMISSION_GRANTED) and the second is denied; one denial is
        // enough to get the toast.
        home.onRequestPermissionsResult(code, new String[]{STORAGE, READ_EXTERNAL_STORAGE},
                new int[]{0, android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("SD卡下载权限被拒绝", ShadowToast.getTextOfLatestToast());
        // No share file was written.
        assertTrue(!new File(AppContext.getTmpFolderPath(), "share.png").exists());
    }
}
