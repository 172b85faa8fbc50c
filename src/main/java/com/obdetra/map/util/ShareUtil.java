package com.obdetra.map.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obdetra.map.App;
import com.obdetra.map.AppConstant;
import com.obdetra.map.entity.ThirdApp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final int THUMB_SIZE = 120;

    /**
     * AppConstant.ThirdAppPackageName与ThirdAppWechatId按字段名配对
     */
    private static List<ThirdApp> getThirdApps() {
        List<ThirdApp> apps = new ArrayList<>();
        for (Field idField : AppConstant.ThirdAppWechatId.class.getFields()) {
            try {
                Field packageField = AppConstant.ThirdAppPackageName.class.getField(idField.getName());
                apps.add(new ThirdApp((String) packageField.get(null), (String) idField.get(null)));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return apps;
    }

    /**
     * 找一个已安装的第三方应用，借用它的微信appId和包名分享
     *
     * @return {wechatId, packageName, imageUrl}，都未安装时返回null
     */
    public static String[] getShareWXReady(String imageUrl) {
        PackageManager pm = App.getContext().getPackageManager();
        for (ThirdApp app : getThirdApps()) {
            try {
                pm.getPackageInfo(app.getPackageName(), 0);
                return new String[]{app.getWechatId(), app.getPackageName(), imageUrl};
            } catch (PackageManager.NameNotFoundException ignored) {
                // 未安装，试下一个
            }
        }
        return null;
    }

    /**
     * 下载网络图片，失败返回null
     */
    public static Bitmap getHttpBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 通过微信SDK分享网页，以packageName应用的身份和它的微信appId发出
     *
     * @param type 0：好友，1：朋友圈
     */
    public static void shareWXRX(WeakReference<Activity> activityRef, String appId, String packageName,
                                 String title, String content, String url, int type, Bitmap bitmap) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Context asThirdApp = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        IWXAPI api = WXAPIFactory.createWXAPI(asThirdApp, appId, false);
        api.registerApp(appId);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (bitmap != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void shareImage2WechatFriend(Context context, Uri uri) {
        shareImage(context, uri, "com.tencent.mm.ui.tools.ShareImgUI", null);
    }

    public static void shareImage2Moments(Context context, Uri uri, String desc) {
        shareImage(context, uri, "com.tencent.mm.ui.tools.ShareToTimeLineUI", desc);
    }

    /**
     * 调起微信的分享界面
     */
    private static void shareImage(Context context, Uri uri, String shareUi, String desc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, shareUi));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (desc != null) {
            intent.putExtra("Kdescription", desc);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ViewUtil.showMessage("未安装微信");
        }
    }
}
