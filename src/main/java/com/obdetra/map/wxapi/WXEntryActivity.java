package com.obdetra.map.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdetra.map.event.WechatAuthorizeSuccessEvent;
import com.obdetra.map.net.AsyncHttpClientUtil;
import com.obdetra.map.net.DefaultAsyncCallback;
import com.obdetra.map.util.ViewUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权回调：用code换access_token，取用户信息后发出WechatAuthorizeSuccessEvent
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {//拒绝或取消授权
            done();
        }
    }

    private void getAccessToken(String code) {
        AsyncHttpClientUtil.getInstance(this).getWechatAccessToken(APP_ID, APP_SECRET, code, new Step() {
            @Override
            void next(JSONObject json) throws JSONException {
                getUserInfo(json.getString("access_token"), json.getString("openid"));
            }
        });
    }

    private void getUserInfo(String accessToken, String openId) {
        AsyncHttpClientUtil.getInstance(this).getWechatUserInfo(accessToken, openId, new Step() {
            @Override
            void next(JSONObject json) throws JSONException {
                EventBus.getDefault().post(new WechatAuthorizeSuccessEvent(json.getString("nickname"),
                        json.getInt("sex"), json.getString("headimgurl"), json.getString("unionid")));
                done();
            }
        });
    }

    /**
     * 登录中的一步请求：成功时把返回的json交给next，失败或返回错误时结束
     */
    private abstract class Step extends DefaultAsyncCallback {
        Step() {
            super(WXEntryActivity.this);
        }

        abstract void next(JSONObject json) throws JSONException;

        @Override
        public void onSuccess(String data) {
            super.onSuccess(data);
            try {
                next(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
                done();
            }
        }

        @Override
        public void onFail(int code, String s) {
            super.onFail(code, s);
            done();
        }
    }

    //关闭loginFromWechat打开的进度框
    private void done() {
        ViewUtil.dismissProgressDialog();
        finish();
    }
}
