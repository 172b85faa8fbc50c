/*
 * Exposes methods that page JavaScript can call through a WebView bridge. Most of them only wrap
 * their arguments in an event and post it on the default EventBus, so the actual login, download,
 * share and QQ work is done by whatever subscribes. Only the permission check, the clipboard copy
 * and the title-bar broadcast act directly, using the held Activity or the application context.
 */
package com.obdetra.map.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;

import com.obdetra.map.App;
import com.obdetra.map.event.DownloadApkEvent;
import com.obdetra.map.event.JumpQQEvent;
import com.obdetra.map.event.ShareImageEvent;
import com.obdetra.map.event.ShareQRCodeEvent;
import com.obdetra.map.event.ShareWebToWechatEvent;
import com.obdetra.map.event.WechatAuthorizeEvent;
import com.obdetra.map.util.OurSystem;
import com.obdetra.map.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * JavaScript接口，供JavaScript调用
 */
public class AppJavaScriptInterface {

    /**
     * Held as an Activity rather than a plain Context because downloadApk needs it to request a
     * runtime permission and hidShowTitleBar needs runOnUiThread.
     */
    private Activity mContext;

    public AppJavaScriptInterface(Activity c) {
        mContext = c;
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void loginFromWechat() {
        // Only signals the request; nothing is returned to the page from this call.
        EventBus.getDefault().post(new WechatAuthorizeEvent());
    }

    /**
     * 下载app
     */
    @JavascriptInterface
    public void downloadApk(String apkUrl) {
        // When the permission is missing, it is requested with request code 1 and no event is
        // posted, so this call does not start the download. The page has to call downloadApk again
        // after the user grants it. When the permission is already granted, the URL is passed on
        // unchanged.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            EventBus.getDefault().post(new DownloadApkEvent(apkUrl));
        }
    }

    /**
     * 配置“分享给朋友”和“分享到朋友圈”的数据
     *
     * @param title 标题
     * @param link 要分享的网页
     * @param desc 描述
     * @param imgUrl 图片url
     * @param type 未使用
     * @param identifier 未使用
     */
    @JavascriptInterface
    public void _configAppShare(String title, String link, String desc, String imgUrl, String type, String identifier) {
        OurSystem.out("-------------哈哈哈：_configAppShare");
        // The JavaScript order (title, link, desc, imgUrl) differs from the event constructor's
        // order (title, desc, imgUrl, link), so link is moved to the end here, and type and
        // identifier are dropped. The final 0 is the same value shareWeb2WechatFriend passes,
        // while shareWeb2Moments passes 1.
        EventBus.getDefault().post(new ShareWebToWechatEvent(title, desc, imgUrl, link, 0));
    }

    /**
     * 配置“分享给朋友”和“分享到朋友圈”的数据
     * @param title 标题
     * @param link 要分享的网页
     * @param desc 描述
     * @param imgUrl 图片url
     */
    @JavascriptInterface
    public void _configWechatShare(String title, String link, String desc, String imgUrl) {
        OurSystem.out("-------------哈哈哈：_configWechatShare");
        // Posts exactly the same event as _configAppShare, with the same reordering that moves
        // link to the last position.
        EventBus.getDefault().post(new ShareWebToWechatEvent(title, desc, imgUrl, link, 0));
    }

    /**
     * 分享网页到好友
     *
     * @param title        标题
     * @param desc 描述
     * @param imgUrl       图片url
     * @param link         要分享的网页
     */
    @JavascriptInterface
    public void shareWeb2WechatFriend(String title, String desc, String imgUrl, String link) {
        EventBus.getDefault().post(new ShareWebToWechatEvent(title, desc , imgUrl, link, 0));
    }

    /**
     * 分享网页到朋友圈
     *
     * @param title        标题
     * @param desc 描述
     * @param imgUrl       图片url
     * @param link         要分享的网页
     */
    @JavascriptInterface
    public void shareWeb2Moments(String title, String desc, String imgUrl, String link) {
        // Identical to shareWeb2WechatFriend except for the final argument 1, which is the only
        // value that tells the two targets apart in ShareWebToWechatEvent.
        EventBus.getDefault().post(new ShareWebToWechatEvent(title, desc , imgUrl, link, 1));
    }

    /**
     * 分享图片到好友
     *
     * @param imgUrl 图片URL
     */
    @JavascriptInterface
    public void shareImage2WechatFriend(String imgUrl) {
        EventBus.getDefault().post(new ShareImageEvent(imgUrl, ShareImageEvent.TYPE_WECHAT_FRIEND));
    }

    /**
     * 分享图片到朋友圈
     *
     * @param imgUrl 图片URL
     * @param desc 描述
     */
    @JavascriptInterface
    public void shareImage2Moments(String imgUrl, String desc) {
        // Unlike the friend variant, the moments variant also carries the description, through the
        // three-argument constructor.
        EventBus.getDefault().post(new ShareImageEvent(imgUrl, ShareImageEvent.TYPE_MOMENTS, desc));
    }

    /**
     * 分享二维码到好友
     *
     * @param QRCodeUrl 二维码图片URL
     */
    @JavascriptInterface
    public void shareQRcode2WechatFriend(String QRCodeUrl) {
        EventBus.getDefault().post(new ShareQRCodeEvent(QRCodeUrl, ShareQRCodeEvent.TYPE_WECHAT_FRIEND));
    }

    /**
     * 分享二维码到朋友圈
     *
     * @param QRCodeUrl 二维码图片URL
     * @param desc 描述
     */
    @JavascriptInterface
    public void shareQRcode2Moments(String QRCodeUrl, String desc) {
        // As with images, only the moments variant passes desc on.
        EventBus.getDefault().post(new ShareQRCodeEvent(QRCodeUrl, ShareQRCodeEvent.TYPE_MOMENTS, desc));
    }

    /**
     * 打开QQ对话框
     *
     * @param key QQ的key值
     */
    @JavascriptInterface
    public void jumpQQFriend(String key) {
        EventBus.getDefault().post(new JumpQQEvent(key));
    }

    /**
     * 复制到剪切版
     *
     * @param text 要复制的文本
     */
    @JavascriptInterface
    public void copy2Clipboard(String text) {
        // Uses the application context, so the clipboard service is obtained without going through
        // the held Activity.
        ClipboardManager cm = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
        ViewUtil.showMessage("已复制到剪贴板");
    }

    /**
     * 是否显示标题栏，通过广播通知
     *
     * @param show 是否显示
     */
    @JavascriptInterface
    public void hidShowTitleBar(final String show) {
        // Methods annotated with JavascriptInterface run on a WebView background thread, so the
        // broadcast is posted to the Activity's UI thread. The show value is forwarded unchanged
        // as a string extra under the action com.obdetra.hideshowTitlebar, and the receiver
        // decides how to interpret it.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.obdetra.hideshowTitlebar");
                intent.putExtra("show", show);
                mContext.sendBroadcast(intent);
            }
        });
    }
}
