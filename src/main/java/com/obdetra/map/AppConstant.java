/*
 * Groups string constants in nested holder classes: cache folder paths built from one base path,
 * Android package names of other apps, and key strings that reuse those apps' field names. The
 * path constants are compile-time concatenations, so changing BASE_PATH moves both subfolders with
 * it. None of the paths starts with a storage root, so callers must prepend one.
 */
package com.obdetra.map;

public class AppConstant {

    public final static class Cache {
        /**
         * Starts and ends with a slash, so it can follow a storage root that has no trailing slash
         * and take subfolder names straight after it. TMP_PATH therefore resolves to this base
         * followed by Tmp/.
         */
        public static final String BASE_PATH = "/LeQi/";

        public static final String TMP_PATH = BASE_PATH + "Tmp/";
        public static final String CACHE_PATH = BASE_PATH + "Cache/";
    }

    /**
     * Package names identify installed apps on Android. Each field name reappears in
     * ThirdAppWechatId, so the two classes line up by name, except WECHAT, which has no
     * counterpart there.
     */
    public static class ThirdAppPackageName {
        public static final String NEWSTODAY = "com.ss.android.article.news"; // 今日头条
        public static final String WECHAT = "com.tencent.mm";// 微信
        public static final String SINAWEIBO = "com.sina.weibo"; //新浪微博
        public static final String QQ = "com.tencent.mobileqq"; //qq
        public static final String QQBROWSER = "com.tencent.mtt"; // qq浏览器
        public static final String BAIDUBROWSER = "com.baidu.browser.apps"; //百度浏览器
        public static final String BAIDUWAIMAI = "com.baidu.lbs.waimai"; //百度外卖
        public static final String ELEME = "me.ele"; //饿了么
        public static final String MEITUANWAIMAI = "com.sankuai.meituan.takeoutnew"; //美团外卖
        public static final String AUTOHOME = "com.cubic.autohome"; //汽车之家
        public static final String MOJI = "com.moji.mjweather"; //墨迹天气
        public static final String YOUKU = "com.youku.phone"; //优酷视频
        public static final String IQIYI = "com.qiyi.video"; //爱奇艺
        public static final String UC = "com.UCMobile"; // UC浏览器
        public static final String WANGYIXINWEN = "com.netease.newsreader.activity"; //网易新闻
        public static final String DONGFANGTOUTIAO = "com.songheng.eastnews"; // 东方头条
        public static final String YIDIANZIXUN = "com.hipu.yidian"; // 一点资讯
        public static final String WIFILOCATING = "com.snda.wifilocating"; // WiFi万能钥匙
    }

    /**
     * One key string per app in ThirdAppPackageName, matched by field name, 17 entries in all.
     * ThirdApp holds a package name together with a wechatId string of this kind.
     */
    public static class ThirdAppWechatId {
        public static final String NEWSTODAY = "WECHAT_APP_ID_NEWSTODAY"; // 今日头条
        public static final String SINAWEIBO = "WECHAT_APP_ID_SINAWEIBO"; //新浪微博
        public static final String QQ = "WECHAT_APP_ID_QQ"; //qq
        public static final String QQBROWSER = "WECHAT_APP_ID_QQBROWSER"; // qq浏览器
        public static final String BAIDUBROWSER = "WECHAT_APP_ID_BAIDUBROWSER"; //百度浏览器
        public static final String BAIDUWAIMAI = "WECHAT_APP_ID_BAIDUWAIMAI"; //百度外卖
        public static final String ELEME = "WECHAT_APP_ID_ELEME"; //饿了么
        public static final String MEITUANWAIMAI = "WECHAT_APP_ID_MEITUANWAIMAI"; //美团外卖
        public static final String AUTOHOME = "WECHAT_APP_ID_AUTOHOME"; //汽车之家
        public static final String MOJI = "WECHAT_APP_ID_MOJI"; //墨迹天气
        public static final String YOUKU = "WECHAT_APP_ID_YOUKU"; //优酷视频
        public static final String IQIYI = "WECHAT_APP_ID_IQIYI"; //爱奇艺
        public static final String UC = "WECHAT_APP_ID_UC"; // UC浏览器
        public static final String WANGYIXINWEN = "WECHAT_APP_ID_WANGYIXINWEN"; //网易新闻
        public static final String DONGFANGTOUTIAO = "WECHAT_APP_ID_DONGFANGTOUTIAO"; // 东方头条
        public static final String YIDIANZIXUN = "WECHAT_APP_ID_YIDIANZIXUN"; // 一点资讯
        public static final String WIFILOCATING = "WECHAT_APP_ID_WIFILOCATING"; // WiFi万能钥匙

    }

}
