/*
 * Sends GET requests through one shared AsyncHttpClient whose cookies persist across runs and
 * whose timeout is 15 seconds. getInstance builds the client on first use. Each request method
 * packs its arguments into RequestParams and hands the reply to a DefaultAsyncCallback.
 */
package com.obdetra.map.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdetra.map.constants.AppInterface;
import com.obdetra.map.util.OurSystem;

/**
 * 异步网络请求，结果回调到DefaultAsyncCallback
 *
 */
public class AsyncHttpClientUtil {

    /**
     * Static, so every instance sends through the same client and cookie store.
     */
    private static AsyncHttpClient client;
    private static AsyncHttpClientUtil instance;
    private Context mContext;

    public static AsyncHttpClientUtil getInstance(Context context){

        // A new wrapper is built only while instance or client is still null; once both exist, the
        // same instance is returned.
        if(instance == null || client == null) {
            synchronized (AsyncHttpClientUtil.class) {
                instance = new AsyncHttpClientUtil(context);
            }
        }

        return instance;
    }

    private AsyncHttpClientUtil(Context context){

        // The client, cookie store, timeout and mContext are set up only on the build that finds
        // client null.
        if(client == null){
            // 80 and 443 are the HTTP and HTTPS ports the client uses.
            client = new AsyncHttpClient(80, 443);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            client.setCookieStore(myCookieStore);
            // The timeout is in milliseconds, so 15000 is 15 seconds.
            client.setTimeout(15000);
            mContext = context;
        }

    }

    /**
     * 升级软件
     */
    public void LoadUpdate(String versionCode,DefaultAsyncCallback callback){
        RequestParams par = new RequestParams();
        par.put("version", versionCode);
        par.put("type","android");
        OurSystem.out("----------修复升级par：" + par);
        // The params go into the query string of AppInterface.LoadUpdate, and callback receives
        // the reply.
        client.get(AppInterface.LoadUpdate, par, callback);
    }

    /**
     * 微信登录：用授权code换access_token
     */
    public void getWechatAccessToken(String appId, String secret, String code, DefaultAsyncCallback callback){
        RequestParams par = new RequestParams();
        par.put("appid", appId);
        par.put("secret", secret);
        par.put("code", code);
        par.put("grant_type", "authorization_code");
        client.get(AppInterface.WechatAccessToken, par, callback);
    }

    /**
     * 微信登录：取用户信息
     */
    public void getWechatUserInfo(String accessToken, String openId, DefaultAsyncCallback callback){
        RequestParams par = new RequestParams();
        par.put("access_token", accessToken);
        par.put("openid", openId);
        client.get(AppInterface.WechatUserInfo, par, callback);
    }

}
