/*
 * Holds an image address, a share target code and an optional description. The two-argument
 * constructor leaves desc null. type is a plain int, so values other than TYPE_WECHAT_FRIEND (1)
 * and TYPE_MOMENTS (2) are accepted without any check.
 */
package com.obdetra.map.event;

public class ShareImageEvent {
    public static final int TYPE_WECHAT_FRIEND = 1;
    public static final int TYPE_MOMENTS = 2;

    private String imageUrl;
    private int type;
    private String desc;

    /**
     * @param imageUrl
     * @param type target = ShareImageEvent.TYPE_WECHAT_FRIEND 分享微信好友
     *             target = ShareImageEvent.TYPE_MOMENTS 分享朋友圈
     */
    public ShareImageEvent(String imageUrl, int type) {
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public ShareImageEvent(String imageUrl, int type, String desc) {
        this.imageUrl = imageUrl;
        this.type = type;
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
