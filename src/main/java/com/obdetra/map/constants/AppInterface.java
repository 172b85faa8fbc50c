package com.obdetra.map.constants;

public class AppInterface {
    public static final String APP_HTTP = "http:";
    public static final String APP_SERVER_ADDR = "https://api.forwarder.example/";
    /**
     * Built once at class load. APP_SERVER_ADDR ends in "/" so the relative path joins without a
     * separator.
     */
    public final static String LoadUpdate = APP_SERVER_ADDR + "appapi/update";
}
