/*
 * Hosts the app's web front end in a single WebView and bridges page requests to native features:
 * sign-in, sharing images, QR codes and links, downloading and installing an APK, and checking for
 * updates. Page scripts reach native code through the object exposed as "app", and native work
 * arrives back here as EventBus events handled in onEvent, which checks permissions first where
 * needed and then calls the matching private helper. Results go back to the page by loading
 * "javascript:" URLs on the UI thread. mWebUrl is updated on every page start and drives the
 * back-button and title-bar logic, while isShareSuccess carries a finished share over to the next
 * onResume. A broadcast registered in onCreate and unregistered in onDestroy toggles the title
 * bar.
 */
package com.obdetra.map.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obdetra.map.App;
import com.obdetra.map.AppContext;
import com.obdetra.map.R;
import com.obdetra.map.event.DownloadApkEvent;
import com.obdetra.map.event.JumpQQEvent;
import com.obdetra.map.event.ShareImageEvent;
import com.obdetra.map.event.ShareQRCodeEvent;
import com.obdetra.map.event.ShareWebToWechatEvent;
import com.obdetra.map.event.WechatAuthorizeEvent;
import com.obdetra.map.event.WechatAuthorizeSuccessEvent;
import com.obdetra.map.helper.AppJavaScriptInterface;
import com.obdetra.map.helper.DownloadTask;
import com.obdetra.map.listener.PromissionListener;
import com.obdetra.map.net.AsyncHttpClientUtil;
import com.obdetra.map.net.DefaultAsyncCallback;
import com.obdetra.map.ui.base.BasePromissionActivity;
import com.obdetra.map.util.AppUtil;
import com.obdetra.map.util.BitmapUtil;
import com.obdetra.map.util.DoubleClickExitUtil;
import com.obdetra.map.util.DownLoadManager;
import com.obdetra.map.util.QRCode;
import com.obdetra.map.util.ShareUtil;
import com.obdetra.map.util.ViewUtil;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen whose layout and view binding come from BasePromissionActivity via getLayoutId and
 * setupViews; everything visible is the WebView plus a title bar with back and home controls.
 */
public class HomeActivity extends BasePromissionActivity {
    /**
     * Broadcast action handled by broadcastReceiver: an extra "show" equal to "0" hides the title
     * bar, and any other value, including a missing extra, shows it.
     */
    public static final String ACTION_HIDE_TITLEBAR = "com.obdetra.hideshowTitlebar";
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Start page, also loaded by the home button; its host is the reference for deciding which
     * links stay inside the WebView.
     */
    public static final String URL = "https://app-host.example/";

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_home)
    TextView tvHome;
    @BindView(R.id.web_view)
    WebView mWebView;
    private Context mContext;

    private String mShareAppId;          //分享appId
    private String mShareAppPackageName; //分享包名
    /**
     * Last URL reported by onPageStarted; goBack reads it to decide whether the current page is a
     * top-level one.
     */
    private String mWebUrl;
    /**
     * Set when a share is handed to the SDK; onResume consumes it once, calls the page's
     * shareComplete() and clears it, so each share is reported at most once.
     */
    private boolean isShareSuccess;

    /**
     * Path fragments of top-level pages: on these the back controls are hidden and the back key
     * falls through to the double-press exit instead of web history.
     */
    private static final String ARTICLE_LIST = "/article/list";
    private static final String USER_HOME = "/user/home";
    private static final String USER_INVITE = "/user/invite";
    private static final String USER_MESSAGE = "/user/assist/message";

    /**
     * Decides on the back key when the WebView does not take it, see onKeyDown.
     */
    private DoubleClickExitUtil mDoubleClick;
    private static final int REQUEST_PROMISSION_CODE = 0x11;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    /**
     * Last download progress pushed to the page, always a multiple of 10; reset to 0 when a
     * download starts.
     */
    private int mCurrentProgress;            //当前下载进度，默认为0

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Starts this screen from any Context; no extras are passed, so it always opens on URL.
     */
    public static void launch(Context from) {
        from.startActivity(new Intent(from, HomeActivity.class));
    }

    /**
     * Order matters: mWebUrl must be set before loadUrl reads it, and setupWebView must run first
     * so the user agent is in place before loadUrl appends the app marker to it.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        //初始化操作
        mContext = this;
        // Registered here and unregistered in onDestroy; onEvent only receives events while the
        // activity exists.
        EventBus.getDefault().register(this);
        mDoubleClick = new DoubleClickExitUtil(this);
        mWebUrl = URL;
        setupWebView();
        loadUrl();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reached when the user comes back from the share target; the flag was set in
        // throughSdkShare2Wechat's onNext.
        if(isShareSuccess){
            HomeActivity.this.runOnUiThread(()-> HomeActivity.this.mWebView.
                    loadUrl("javascript:shareComplete()"));
            isShareSuccess = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    //ui相关的设置
    private void setupWebView() {
        // Page-facing settings: JavaScript and DOM storage on, no cache so every load fetches
        // fresh content, zoom off, and media allowed to play without a user gesture.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //设置ua
        webSettings.setUserAgent(new android.webkit.WebView(this).getSettings().getUserAgentString());
        //5.0以上webView 加载https这样的网页里面的资源如果没有全部采用https的话会出现图片加载不出来
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http sub-resources in compatibility mode on API 21 and
            // above.
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page scripts call native methods through window.app; the interface receives this
        // activity.
        mWebView.addJavascriptInterface(new AppJavaScriptInterface(this), "app");
        //要扩展网页JavaScript的对话框、执行进度等，通过把一个WebChromeClient事件处理类的实现对象传递给WebView对象的setWebChromeClient方法指定
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Leaves the request-based override to the default behaviour; the host check lives
                // in the String overload below.
                return super.shouldOverrideUrlLoading(view, request);
            }

            /*
             * 通过loadUrl()方法加载URL后，首先通过WebViewClient接口的shouldOverrideUrlLoading()方法来判断WebView
             * 即将要加载的URL是否需要重定
             * 向其他应用。通常我们直接在这里拦截我们要访问的URL,甚至在这里进行后台登陆,设置cookie.如果返回true就可以避免WebView去加载特定URL
             * */

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keeps mWebUrl in step with navigation, including redirects and history moves,
                // for goBack.
                HomeActivity.this.mWebUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // For example, a page with web history whose URL contains "/article/list" still
                // hides the back and home controls, because the history test is ANDed with that
                // check and the three user paths force it to false.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean canGoback = view.canGoBack();
                        canGoback = canGoback & (!url.contains(ARTICLE_LIST));
                        if (url.contains(USER_HOME) || url.contains(USER_INVITE) || url.contains(USER_MESSAGE)) {
                            canGoback = false;
                        }
                        HomeActivity.this.tvBack.setVisibility(canGoback ? View.VISIBLE : View.GONE);
                        HomeActivity.this.ivBack.setVisibility(canGoback ? View.VISIBLE : View.GONE);
                        HomeActivity.this.tvHome.setVisibility(canGoback ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //站外链接交给系统浏览器打开，不在带有app接口的WebView中加载
                if (!Uri.parse(URL).getHost().equals(Uri.parse(url).getHost())) {
                    try {
                        AppUtil.openByDefaultBrowser(HomeActivity.this, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true in both branches stops the WebView's default loading, so only
                    // the explicit view.loadUrl call navigates.
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Forwards to the String overload of the default implementation with the request's
                // URL, so no request is intercepted.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both back controls share one handler by delegating to tvBack.
                tvBack.performClick();
            }
        });
        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to the start page and adds it to history instead of unwinding.
                mWebView.loadUrl(URL);
            }
        });

        // The update check runs only after the permission result comes back as granted; the first
        // callback covers a single permission and the second a set, where an empty or null list of
        // denied permissions counts as success. getPromission supplies the extra permissions
        // requested with storage.
        chackPromission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PromissionListener() {
                    @Override
                    public void obtionPromission(String promision, boolean grated) {
                        //只缺一个权限时，系统的结果从这里回调
                        if (grated)
                            upDataAPP();
                    }

                    @Override
                    public void obtionPromission(String[] promission, boolean grated, String[] ungrantedPromission) {
                        if (ungrantedPromission == null || ungrantedPromission.length == 0)
                            upDataAPP();
                    }

                    @Override
                    public String[] getPromission() {
                        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
                    }
                }, REQUEST_PROMISSION_CODE);
    }

    //当通过loadUrl()方法开始加载URL时,WebView首先是拿浏览器的指纹信息来判断用来加载网页的HTTP请求的user-agent字段
    private void loadUrl() {
        // Appends a per-app suffix and the literal "ludyApp" to the current user agent so pages
        // can tell they run inside the app; each call appends again, and it is only called once,
        // from setupViews.
        String userAgent = mWebView.getSettings().getUserAgentString() + AppContext.getAppendUserUserAgent() + "ludyApp";
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.loadUrl(mWebUrl);
    }

    private void loginFromWechat() {
        //微信初始化
        ViewUtil.createProgressDialog(this, "正在获取微信授权");
        IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        //将该app注册到微信
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        System.out.println("---------appid:" + "YOUR_WECHAT_APP_ID");
        //判断用户是否安装微信，如果未安装微信，点击微信登陆按钮则提示安装微信，安装后点击会提示微信登陆
        if (mApi != null && mApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "leqi_wx_login";
            System.out.println("---------sendReq这里");
            mApi.sendReq(req);
        } else {
            ViewUtil.dismissProgressDialog();
            ViewUtil.showMessage("未安装微信");
        }
    }

    /**
     * Downloads to one fixed file in the cache folder, so each download overwrites the last one.
     * The 200 ms timer defers starting the task off the current call; every listener callback
     * reaches the page through runOnUiThread because JavaScript must be run on the UI thread.
     */
    public void downloadAPK(String apkUrl) {
        String filePath = AppContext.getCacheFolderPath() + "liqi.apk";
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> {
                    new DownloadTask(this,
                            filePath,
                            new DownloadTask.DownloadListener() {
                                @Override
                                public void start() {
                                    Log.i(TAG, "start");
                                    //重置进度
                                    mCurrentProgress = 0;
                                    HomeActivity.this.runOnUiThread(() -> HomeActivity.this.mWebView.loadUrl("javascript:onDownloadStart()"));
                                }

                                @Override
                                public void progress(int progress) {
                                    // H5界面只需要接收10的倍数的进度
                                    int tenth = progress / 10 * 10;
                                    if (tenth - mCurrentProgress >= 10) {
                                        Log.i(TAG, "progress:" + tenth);
                                        HomeActivity.this.runOnUiThread(() -> HomeActivity.this.mWebView.loadUrl("javascript:onDownloadProgress('" + tenth + "')"));
                                        //记录当前进度
                                        mCurrentProgress = tenth;
                                    }
                                }

                                @Override
                                public void error(String errorMsg) {
                                    Log.i(TAG, "error:" + errorMsg);
                                    // JSONObject.quote escapes the message into a valid JavaScript
                                    // string literal, so quotes or newlines in it cannot break the
                                    // call.
                                    HomeActivity.this.runOnUiThread(() -> HomeActivity.this.mWebView.loadUrl("javascript:onDownloadError(" + JSONObject.quote(errorMsg) + ")"));
                                }

                                @Override
                                public void complete(String filePath) {
                                    Log.i(TAG, "complete");
                                    HomeActivity.this.runOnUiThread(() -> HomeActivity.this.mWebView.loadUrl("javascript:onDownloadComplete()"));
                                    // Installation starts right after the page is told the
                                    // download is complete.
                                    AppUtil.installApk(HomeActivity.this, filePath);
                                }
                            }).execute(apkUrl);
                });
    }

    /**
     * Downloads the image on the AsyncTask's background thread and writes it to the shared tmp
     * file share.png, which shareQRCode also writes; onPostExecute runs on the UI thread, closes
     * the dialog and shares only if the write returned true.
     */
    private void shareImage(String imageUrl, int type, String desc) {
        ViewUtil.createProgressDialog(this, "图片处理中...");
        new AsyncTask<String, Integer, Boolean>() {
            String picOutFilePath = AppContext.getTmpFolderPath() + "share" + ".png";

            @Override
            protected Boolean doInBackground(String... params) {
                Bitmap bitmap = ShareUtil.getHttpBitmap(params[0]);
                return BitmapUtil.writeToFile(bitmap, picOutFilePath);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                ViewUtil.dismissProgressDialog();
                if (!aBoolean) return;
                // TYPE_MOMENTS goes to the moments target with the description; every other type
                // goes to a friend and the description is not used.
                if (type == ShareImageEvent.TYPE_MOMENTS) {
                    ShareUtil.shareImage2Moments(HomeActivity.this, Uri.fromFile(new File(picOutFilePath)),desc);
                } else {
                    ShareUtil.shareImage2WechatFriend(HomeActivity.this, Uri.fromFile(new File(picOutFilePath)));
                }
            }
        }.execute(imageUrl);
    }

    //生成二维码
    private void shareQRCode(String qRCodeImgLink, int type, String desc) {
        // Runs on the thread that called it, the main thread when reached from onEvent. If the
        // write fails nothing is shared and no message is shown.
        Bitmap bitmap = QRCode.createQRCode(qRCodeImgLink);
        String picOutFilePath = AppContext.getTmpFolderPath() + "share" + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (BitmapUtil.writeToFile(bitmap, picOutFilePath)) {
                File file = new File(picOutFilePath);
                // 通过 FileProvider 创建一个 content 类型的 Uri
                Uri uri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".fileProvider", file);
                if (type == ShareQRCodeEvent.TYPE_MOMENTS) {
                    ShareUtil.shareImage2Moments(HomeActivity.this, uri,desc);
                } else {
                    ShareUtil.shareImage2WechatFriend(HomeActivity.this, uri);
                }
            }
        } else {
            if (BitmapUtil.writeToFile(bitmap, picOutFilePath)) {
                if (type == ShareQRCodeEvent.TYPE_MOMENTS) {
                    ShareUtil.shareImage2Moments(HomeActivity.this, Uri.fromFile(new File(picOutFilePath)),desc);
                } else {
                    ShareUtil.shareImage2WechatFriend(HomeActivity.this, Uri.fromFile(new File(picOutFilePath)));
                }
            }
        }
    }

    /**
     * Shows a dialog, then resolves the share target and downloads the thumbnail before handing
     * everything to ShareUtil.shareWXRX. The argument of Observable.just is evaluated immediately
     * on the calling thread; only filter, map and the rest run on the io scheduler.
     */
    private void throughSdkShare2Wechat(String shareTitle, String shareContent, String shareImage, String jumpUrl, int type) {
        ViewUtil.createProgressDialog(this, "正在通知微信...");
        // 从网络下载图片
        Observable.just(ShareUtil.getShareWXReady(shareImage))
                .filter(strings -> {
                    // The helper returns null when no usable share target exists; the user is then
                    // offered a browser download, and filter drops the item, so onCompleted only
                    // dismisses the progress dialog.
                    boolean isOK;
                    if (strings == null) {
                        HomeActivity.this.runOnUiThread(() -> {
                            new MaterialDialog.Builder(HomeActivity.this)
                                    .title("分享提示")
                                    .content("分享需要下载UC浏览器，是否下载？")
                                    .positiveText("下载")
                                    .negativeText("稍后再说")
                                    .onPositive((materialDialog, dialogAction) -> {
                                        materialDialog.dismiss();
                                        AppUtil.openByDefaultBrowser(HomeActivity.this,
                                                "http://down2.uc.cn/ucbrowser/v2/platform/android.php");
                                    })
                                    .show();
                        });
                        isOK = false;
                    } else {
                        // By the way the array is used, index 0 is the target app id, index 1 its
                        // package name and index 2 the image URL used by map below.
                        mShareAppId = strings[0];
                        mShareAppPackageName = strings[1];
                        isOK = true;
                    }
                    return isOK;
                }).map(strings -> {
            // Downloads the thumbnail on the io thread; the bitmap then reaches onNext on the main
            // thread.
            String imageUrl = strings[2];
            return ShareUtil.getHttpBitmap(imageUrl);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                        ViewUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ViewUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Marks the share as in flight so the next onResume reports
                        // shareComplete() to the page.
                        isShareSuccess = true;
                        System.out.println("------------分享一些参数：title:"+shareTitle+"--content:"+shareContent+"--imageUrl:"+shareImage+"--shareUrl:"+jumpUrl+"--type:"+type);
                        System.out.println("------------分享一些参数：mShareAppId:"+mShareAppId+"--mShareAppPackageName:"+mShareAppPackageName);
                        ShareUtil.shareWXRX(new WeakReference<>(HomeActivity.this), mShareAppId, mShareAppPackageName, shareTitle, shareContent, jumpUrl, type, bitmap);
                    }
                });
    }

    /**
     * 点击back键盘
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Web history is tried first; only when goBack declines does DoubleClickExitUtil
            // handle the key.
            return goBack() ? true : mDoubleClick.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when it actually stepped back in web history. On a top-level page it
     * returns false even when history exists, so the back key leads to exit.
     */
    public boolean goBack() {
        boolean result = false;
        //在首页,自动退出到桌面
        if (mWebUrl.contains(ARTICLE_LIST) || mWebUrl.contains(USER_HOME) || mWebUrl.contains(USER_INVITE) || mWebUrl.contains(USER_MESSAGE)) {
            result = false;
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * One subscriber for every posted object, delivered on the main thread and dispatched by type;
     * types not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) {
        if (object instanceof ShareWebToWechatEvent) {
            ShareWebToWechatEvent shareWebToWechatEvent = (ShareWebToWechatEvent) object;
            String title = shareWebToWechatEvent.getTitle();
            String content = shareWebToWechatEvent.getContent();
            String imageUrl = shareWebToWechatEvent.getImageUrl();
            String shareUrl = shareWebToWechatEvent.getShareUrl();
            int type = shareWebToWechatEvent.getType();
            throughSdkShare2Wechat(title, content, imageUrl, shareUrl, type);
        } else if (object instanceof WechatAuthorizeEvent) {
            // On API 23 and above phone-state access is requested at runtime before authorization;
            // below that it is granted at install time, so login starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new RxPermissions(this)
                        .request(Manifest.permission.READ_PHONE_STATE)
                        .subscribe(granted -> {
                            if (granted) {
                                // 申请成功
                                loginFromWechat();
                            } else {// 申请失败
                                ViewUtil.showMessage("访问手机信息权限被拒绝");
                            }
                        });
            } else {
                loginFromWechat();
            }

        } else if (object instanceof DownloadApkEvent) {
            DownloadApkEvent downloadApkEvent = (DownloadApkEvent) object;
            String apkUrl = downloadApkEvent.getApkUrl();
            // Storage permissions are requested at runtime on API 23 and above before writing the
            // APK; earlier versions skip straight to the download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new RxPermissions(this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                downloadAPK(apkUrl);
                            } else {
                                ViewUtil.showMessage("SD卡下载权限被拒绝");
                            }
                        });
            } else {
                downloadAPK(apkUrl);
            }
        } else if (object instanceof WechatAuthorizeSuccessEvent) {
            WechatAuthorizeSuccessEvent wechatAuthorizeSuccessEvent = (WechatAuthorizeSuccessEvent) object;
            String nickname = wechatAuthorizeSuccessEvent.getNickname();
            int sex = wechatAuthorizeSuccessEvent.getSex();
            String headimgurl = wechatAuthorizeSuccessEvent.getHeadimgurl();
            String unionid = wechatAuthorizeSuccessEvent.getUnionid();
            String salt = "YOUR_SIGN_SALT";
            // The signature is the MD5 of the unionid followed by the salt, computed by
            // AppUtil.md5.
            String sign = AppUtil.md5(unionid + salt);
            String deviceId = AppUtil.getDeviceId();
            // The page receives one comma-joined string in this order: nickname, sex, head image
            // URL, unionid, signature, device id.
            String info = new StringBuffer().append(nickname)
                    .append(',').append(sex)
                    .append(',').append(headimgurl)
                    .append(',').append(unionid)
                    .append(',').append(sign)
                    .append(',').append(deviceId).toString();

            runOnUiThread(() -> {
                System.out.println("-----------------info:"+info);
                // Quoted with JSONObject.quote so the string is passed as a single safe JavaScript
                // literal.
                mWebView.loadUrl("javascript:getUserInfo(" + JSONObject.quote(info) + ")");});

        } else if (object instanceof ShareImageEvent) {
            ShareImageEvent shareImageEvent = (ShareImageEvent) object;
            int type = shareImageEvent.getType();
            String imageUrl = shareImageEvent.getImageUrl();
            String desc = shareImageEvent.getDesc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new RxPermissions(this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                shareImage(imageUrl, type, desc);
                            } else {
                                ViewUtil.showMessage("SD卡下载权限被拒绝");
                            }
                        });
            } else {
                shareImage(imageUrl, type, desc);
            }


        } else if (object instanceof ShareQRCodeEvent) {
            ShareQRCodeEvent shareQRCodeEvent = (ShareQRCodeEvent) object;
            int type = shareQRCodeEvent.getType();
            String qrCodeUrl = shareQRCodeEvent.getQrCodeUrl();
            String desc = shareQRCodeEvent.getDesc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new RxPermissions(this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                shareQRCode(qrCodeUrl, type, desc);
                            } else {
                                ViewUtil.showMessage("SD卡下载权限被拒绝");
                            }
                        });
            } else {
                shareQRCode(qrCodeUrl, type, desc);
            }


        } else if (object instanceof JumpQQEvent) {

            JumpQQEvent jumpQQEvent = (JumpQQEvent) object;
            // The key is appended unchanged to the end of the encoded query in the custom-scheme
            // URI below.
            String key = jumpQQEvent.getKey();

            Intent intent = new Intent();
            intent.setData(
                    Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=" + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            // If no installed app handles the scheme, startActivity throws, the exception is
            // caught and nothing else happens.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server about App.appVersion; the response's "data" field is read as a string and
     * parsed again as JSON, and its "is_coerce" value picks the dialog: 0 shows nothing, 1 the
     * dialog without a cancel button, 2 the one that can be cancelled.
     */
    private void upDataAPP() {
        AsyncHttpClientUtil.getInstance(mContext).LoadUpdate(App.appVersion, new DefaultAsyncCallback(mContext) {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                //判断返回信息
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject dataJson = new JSONObject(json.getString("data"));
                    int status = Integer.valueOf(dataJson.getString("is_coerce"));

                    switch (status) {
                        case 0://不提示
                            break;
                        case 1:
                            popUpdateAppWindow2(dataJson.getString("download_url"), "有最新版本");
                            break;
                        case 2:
                            popUpdateAppWindow(dataJson.getString("download_url"), "有最新版本");
                            break;

                            default:
                                break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Update dialog with a cancel button. On "update", a non-cancellable progress dialog is handed
     * to DownLoadManager, which downloads on a new thread.
     */
    private void popUpdateAppWindow(String lnk, String msg) {
        //弹出选择窗口选择下载
        new AlertDialog.Builder(mContext).setTitle("提醒").setMessage(msg)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ProgressDialog pd = new ProgressDialog(mContext,R.style.pdProgressDialog);
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平样式的进度条，有一格一格的那种
                        pd.setCancelable(false);//不可取消，模态窗口可以用来防止非法操作,但体验极差
                        pd.setTitle("更新提示");
                        pd.setMessage("正在下载更新");
                        pd.show();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // A null file is reported with code -1 and any exception with
                                    // -2; both go through handleError so the fallback dialog is
                                    // shown on the main thread.
                                    File file = DownLoadManager.getFileFromServer(lnk, pd);
                                    if(file == null){
                                        ExceptionInfo exceptionInfo = new ExceptionInfo(-1,lnk);
                                        handleError(exceptionInfo);
                                        pd.dismiss();
                                    }else{
                                        // Waits 3 seconds after the download before launching the
                                        // installer, then closes the progress dialog.
                                        sleep(3000);
                                        installApk(file);
                                        pd.dismiss(); //结束掉进度条对话框
                                    }
                                } catch (Exception e) {
                                    ExceptionInfo exceptionInfo = new ExceptionInfo(-2,lnk);
                                    handleError(exceptionInfo);
                                    pd.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Called from the download thread; handler was created during activity construction on the
     * main thread, so handleMessage shows the dialog there.
     */
    public void handleError(ExceptionInfo exceptionInfo){
        Message msg = new Message();
        msg.what = -1;
        msg.obj = exceptionInfo;
        handler.sendMessage(msg);
    }

    /**
     * Same flow as popUpdateAppWindow, but there is no negative button and setCancelable(false),
     * so the only way to close the dialog is to start the update.
     */
    private void popUpdateAppWindow2(String lnk, String msg) {
        //弹出选择窗口选择下载
        new AlertDialog.Builder(mContext).setTitle("提醒").setMessage(msg)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ProgressDialog pd = new ProgressDialog(mContext, R.style.pdProgressDialog);
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平样式的进度条，有一格一格的那种
                        pd.setCancelable(false);//不可取消，模态窗口可以用来防止非法操作,但体验极差
                        pd.setTitle("更新提示");
                        pd.setMessage("正在下载更新");
                        pd.show();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    File file = DownLoadManager.getFileFromServer(lnk, pd);
                                    if (file == null) {
                                        ExceptionInfo exceptionInfo = new ExceptionInfo(-1, lnk);
                                        handleError(exceptionInfo);
                                        pd.dismiss();
                                    } else {
                                        sleep(3000);
                                        installApk(file);
                                        pd.dismiss(); //结束掉进度条对话框
                                    }
                                } catch (Exception e) {
                                    ExceptionInfo exceptionInfo = new ExceptionInfo(-2, lnk);
                                    handleError(exceptionInfo);
                                    pd.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Carries the failure code (-1 no file, -2 exception) and the download URL that the handler's
     * dialog opens in a browser.
     */
    private static class ExceptionInfo {
        public int code;
        public String url;

        public  ExceptionInfo(int code, String url) {
            this.code = code;
            this.url =url;

        }
    }

    /**
     * Opens the downloaded file with the APK MIME type so the system installer handles it.
     */
    protected void installApk(File file) {
        openFile(file,this,"application/vnd.android.package-archive");
    }

    /**
     * Builds an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK. From API 24 the file goes through
     * the ".fileProvider" content URI with read permission granted and its type taken from the
     * resolver; earlier versions use a file URI with the given MIME type. A failed start is
     * caught.
     */
    public void openFile(File file, Context context, String mimeType){
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".fileProvider",file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, context.getContentResolver().getType(uriForFile));
        }else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only messages with what == -1 are handled: a dialog shows the error code and, on "update",
     * opens the saved URL with ACTION_VIEW; any other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    ExceptionInfo exceptionInfo =(ExceptionInfo)msg.obj;
                    new AlertDialog.Builder(mContext).setTitle("提醒").setMessage("系统更新出现未知问题(错误码 " + exceptionInfo.code + "),即将跳转到浏览器下载更新").setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri uri = Uri.parse(exceptionInfo.url);
                            //创建Intent
                            Intent it = new Intent(Intent.ACTION_VIEW,uri);
                            //启动Activity
                            startActivity(it);
                        }
                    })
                            .setNegativeButton("取消", null).show();
                    break;
                default:
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so title-bar broadcasts only take
        // effect while the activity exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HIDE_TITLEBAR);
        registerReceiver(broadcastReceiver,intentFilter);
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_HIDE_TITLEBAR.equals(action)){
                String show = intent.getStringExtra("show");
                // Only the exact string "0" hides the title bar; null or any other value makes it
                // visible.
                rlTitle.setVisibility("0".equals(show)?View.GONE:View.VISIBLE);
            }
        }
    };
}
