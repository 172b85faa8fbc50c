/*
 * Runs loginFromWechat from the page's `app` object to the profile handed back to the page. The
 * login checks for com.tencent.mm and the phone-state permission, then sends an auth request to
 * that package and shows a progress dialog. The test fakes WeChat's reply by launching
 * WXEntryActivity with a serialized SendAuth.Resp. That activity exchanges the code with the local
 * test server, passes the profile to the page's getUserInfo(), dismisses the dialog and finishes.
 */
package com.obdetra.map.wxapi;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.obdetra.map.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.obdetra.map.TestSupport;
import com.obdetra.map.ui.activity.HomeActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * app.loginFromWechat() through WeChat's answer to the profile that the page gets.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    /**
     * Made before any activity, so every server call in a test reaches it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** WeChat's answer, as it reaches WXEntryActivity. */
    private WXEntryActivity answer(int errCode, String code) {
        // The reply is written into a Bundle with toBundle and delivered as intent extras, the
        // form WXEntryActivity reads.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void loginSendsAuthRequestAndHandsTheProfileToThePage() throws Exception {
        // The device ID set here shows up as the last profile field below.
        TestSupport.installPackage("com.tencent.mm");
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        TestSupport.appOf(home).loginFromWechat();

        // The auth request goes to com.tencent.mm with scope snsapi_userinfo, and the progress
        // dialog is showing.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra("wx.auth.scope"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // server.wechatCode is the code the server accepts. The profile reaches the page as one
        // JSON-quoted string of comma-separated fields, ending with the device ID.
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, server.wechatCode);
        String page = "javascript:getUserInfo(" + JSONObject.quote("stand-in user,1,http://127.0.0.1/head.png,"
                + "standin-unionid,4685a5dbdce2de6ff34e496e8a375182,860000000000001") + ")";
        // The exchange runs in the background, so the test polls for the page call.
        assertTrue(idleUntil(() -> page.equals(shadowOf(TestSupport.webViewOf(home)).getLastLoadedUrl())));
        assertTrue(entry.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noWechatOrNoPermissionSendsNothing() {
        // Without com.tencent.mm the login stops with a toast: the dialog is not left showing and
        // nothing is started.
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        TestSupport.appOf(home).loginFromWechat();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        TestSupport.installPackage("com.tencent.mm");
        // With phone state denied, the login asks for it, and a denial gives its toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        TestSupport.appOf(home).loginFromWechat();
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(code, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("访问手机信息权限被拒绝", ShadowToast.getTextOfLatestToast());
        // Drains every started intent; none may go to com.tencent.mm.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals("com.tencent.mm", i.getPackage());
        }
    }

    @Test
    public void cancelledAnswerPostsNothingAndFinishes() throws Exception {
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        // A cancelled reply finishes the entry activity without contacting the server.
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(entry.isFinishing());
        // The sleep and the always-true idleUntil give any background work time to run and drain
        // the main looper before checking that the page was not called and no /sns/ request was
        // made.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(HomeActivity.URL, shadowOf(TestSupport.webViewOf(home)).getLastLoadedUrl());
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("/sns/")));
    }
}
