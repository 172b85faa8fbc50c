/*
 * Holds endpoint addresses as constants made by joining a base address and a path, so each base
 * must end with a slash. The update endpoint uses the app's own server, and the two WeChat
 * endpoints sit under one shared base.
 */
package com.obdetra.map.constants;

public class AppInterface {
    public static final String APP_HTTP = "http:";
    public static final String APP_SERVER_ADDR = "https://api.forwarder.example/";
    public final static String LoadUpdate = APP_SERVER_ADDR + "appapi/update";

    /** 微信开放平台：用code换access_token，再取用户信息 */
    public static final String WECHAT_API_ADDR = "https://api.weixin.qq.com/";
    public final static String WechatAccessToken = WECHAT_API_ADDR + "sns/oauth2/access_token";
    public final static String WechatUserInfo = WECHAT_API_ADDR + "sns/userinfo";
}
