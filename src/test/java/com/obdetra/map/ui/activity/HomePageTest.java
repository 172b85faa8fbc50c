/*
 * Drives HomeActivity's title bar, back key and page-facing `app` calls, and the YesNoNomalDialog,
 * all under Robolectric. Each test gets its own activity, its WebView and that WebView's shadow
 * from the field initializers, because JUnit makes a new instance per test. The open helper fakes
 * a page load by calling the WebViewClient's start and finish callbacks, and the activity reacts
 * to these by recomputing which title-bar controls show. Tests then check view visibility, the
 * shadow's goBack count and last loaded URL, started intents and toasts.
 */
package com.obdetra.map.ui.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.obdetra.map.R;
import com.obdetra.map.TestSupport;
import com.obdetra.map.dialog.YesNoNomalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Title bar, back key, QQ and clipboard through HomeActivity and the page's `app` object, and
 * YesNoNomalDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Storage is granted up front, so startup skips the permission request that a bare startHome()
     * makes (see PermissionFlowTest).
     */
    private final HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE);
    private final WebView webView = TestSupport.webViewOf(home);
    private final ShadowWebView page = shadowOf(webView);

    /**
     * Paths are relative to the site root, so open("article/7") reports HomeActivity.URL +
     * "article/7" to both callbacks, in the same order a real load would.
     */
    private void open(String path) {
        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(webView, HomeActivity.URL + path, null);
        client.onPageFinished(webView, HomeActivity.URL + path);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for a view in the activity's layout.
     */
    private int visible(int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void titleBarOffersBackAndHomeOnlyInsideTheSite() {
        // With history available, an inner page shows all three controls.
        page.setCanGoBack(true);
        open("article/7");
        for (int id : new int[]{R.id.iv_back, R.id.tv_back, R.id.tv_home}) {
            assertEquals(View.VISIBLE, visible(id));
        }
        // The arrow and the text both call goBack on the WebView, so the shadow's count goes from
        // 1 to 2.
        home.findViewById(R.id.iv_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        home.findViewById(R.id.tv_back).performClick();
        assertEquals(2, page.getGoBackInvocations());
        home.findViewById(R.id.tv_home).performClick();
        assertEquals(HomeActivity.URL, page.getLastLoadedUrl());
        // A URL outside HomeActivity.URL is not loaded in place: the last loaded URL stays the
        // root, and the URL is handed to another activity as intent data.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
        assertEquals(HomeActivity.URL, page.getLastLoadedUrl());
        assertEquals("https://other.example/", shadowOf(home).getNextStartedActivity().getDataString());
        // A URL under the site prefix is loaded in the WebView itself.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, HomeActivity.URL + "a");
        assertEquals(HomeActivity.URL + "a", page.getLastLoadedUrl());

        // Each top page hides all three controls even with a query string attached, so the
        // top-page match ignores "?x=1".
        for (String top : new String[]{"article/list", "user/home", "user/invite", "user/assist/message"}) {
            // Opening an inner page first makes the controls visible again, so each top page must
            // actively hide them.
            open("article/7");
            open(top + "?x=1");
            assertEquals(top, View.GONE, visible(R.id.iv_back));
            assertEquals(top, View.GONE, visible(R.id.tv_back));
            assertEquals(top, View.GONE, visible(R.id.tv_home));
        }
        // Without history, tv_back is hidden even on an inner page.
        page.setCanGoBack(false);
        open("article/8");
        assertEquals(View.GONE, visible(R.id.tv_back));
    }

    @Test
    public void backKeyGoesBackInsideTheSiteAndExitsOnADoublePressOnATopPage() {
        // One ACTION_DOWN event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        page.setCanGoBack(true);
        open("article/7");
        // On an inner page with history, the key is consumed (true) and turns into a goBack.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());

        // On a top page the first press only shows the exit toast.
        open("user/home");
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by 3 seconds lets the double-press window run out, so the next
        // press counts as a new first press and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        // A second press straight after the first one finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        // The count is still 1: presses on the top page never go back in history.
        assertEquals(1, page.getGoBackInvocations());
    }

    @Test
    public void pageHidesAndShowsTheTitleBar() {
        // "0" hides the bar and "1" shows it; the change is posted to the main thread, so the
        // looper is idled before each check.
        TestSupport.appOf(home).hidShowTitleBar("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visible(R.id.rl_title));
        TestSupport.appOf(home).hidShowTitleBar("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visible(R.id.rl_title));
    }

    @Test
    public void qqChatOpensWithTheKeyAndAMissingQqBreaksNothing() {
        // The key ends up URL-encoded inside the url parameter of an mqqopensdkapi URI.
        TestSupport.appOf(home).jumpQQFriend("K3y");
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp"
                + "%26p%3Dandroid%26k%3DK3y", shadowOf(home).getNextStartedActivity().getDataString());
        // With checkActivities(true), startActivity throws when nothing resolves the intent, which
        // acts like QQ is absent; the second call must absorb that so the activity keeps running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestSupport.appOf(home).jumpQQFriend("K3y");
        assertFalse(home.isFinishing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        TestSupport.appOf(home).copy2Clipboard("invite-123");
        // The copied text is read back from the system clipboard service, and a toast confirms the
        // copy.
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-123", clipboard.getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmDialogReportsItsButtonsAndTrimmedInput() {
        YesNoNomalDialog dialog = new YesNoNomalDialog(home);
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (d, which) -> clicks.add(which);
        dialog.setTitle("标题");
        dialog.setMessage("内容");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "好", listener);
        // A null label for the negative button falls back to a default text, as the check on
        // bt_cancel below shows.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, listener);
        // setEditOk(true, hint) shows the input field with that hint.
        dialog.setEditOk(true, "请输入");
        dialog.show();

        EditText edit = dialog.findViewById(R.id.dialog_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("请输入", edit.getHint().toString());
        edit.setText("  abc  ");
        // getEditText trims its result: "  abc  " gives "abc".
        assertEquals("abc", dialog.getEditText());
        assertEquals("取消", ((android.widget.Button) dialog.findViewById(R.id.bt_cancel)).getText().toString());
        // Each button reports its DialogInterface constant, so ok then cancel records POSITIVE,
        // then NEGATIVE.
        dialog.findViewById(R.id.bt_ok).performClick();
        dialog.findViewById(R.id.bt_cancel).performClick();

        // Only-ok mode hides the two-button row and shows a single button, which also reports
        // BUTTON_POSITIVE.
        dialog.setOnlyOk(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_not_only).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bt_ok_only).getVisibility());
        dialog.findViewById(R.id.bt_ok_only).performClick();
        assertEquals(java.util.Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_POSITIVE), clicks);
        // None of the three clicks dismissed the dialog.
        assertTrue(dialog.isShowing());
    }
}
