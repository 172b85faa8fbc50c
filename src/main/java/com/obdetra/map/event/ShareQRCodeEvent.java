/*
 * Holds a QR code address, a share target code and an optional description, which stays null when
 * the two-argument constructor is used. The target codes use the same values as ShareImageEvent, 1
 * and 2, but any int is accepted.
 */
package com.obdetra.map.event;

public class ShareQRCodeEvent {
    public static final int TYPE_WECHAT_FRIEND = 1;
    public static final int TYPE_MOMENTS = 2;

    private String qrCodeUrl;
    private int type;
    private String desc;

    /**
     * @param qrCodeUrl
     * @param type target = ShareQRCodeEvent.TYPE_WECHAT_FRIEND 分享微信好友
     *             target = ShareQRCodeEvent.TYPE_MOMENTS 分享朋友圈
     */
    public ShareQRCodeEvent(String qrCodeUrl, int type) {
        this.qrCodeUrl = qrCodeUrl;
        this.type = type;
    }

    public ShareQRCodeEvent(String qrCodeUrl, int type, String desc) {
        this.qrCodeUrl = qrCodeUrl;
        this.type = type;
        this.desc = desc;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
