/*
 * Bundles a title, body text, an image address, a share link and an int type into one event, all
 * set once in the constructor. Unlike the image and QR code events it defines no type constants,
 * so the reader of the event decides what type means.
 */
package com.obdetra.map.event;

public class ShareWebToWechatEvent {
    private String title;
    private String content;
    private String imageUrl;
    private String shareUrl;
    private int type;

    public ShareWebToWechatEvent(String title,String content,String imageUrl, String shareUrl,  int type) {
        this.title = title;
        this.content=content;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getType() {
        return type;
    }
}
