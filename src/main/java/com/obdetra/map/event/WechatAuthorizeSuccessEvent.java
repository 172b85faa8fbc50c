/*
 * Holds a WeChat user's profile fields in one immutable object: nickname, a sex code, an avatar
 * address and a union id. The field names match the lowercase keys returned by WeChat's userinfo
 * endpoint, and sex is stored as an int code.
 */
package com.obdetra.map.event;

public class WechatAuthorizeSuccessEvent {
    private String nickname;
    private int sex;
    private String headimgurl;
    private String unionid;

    public WechatAuthorizeSuccessEvent(String nickname, int sex, String headimgurl, String unionid) {
        this.nickname = nickname;
        this.sex = sex;
        this.headimgurl = headimgurl;
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
