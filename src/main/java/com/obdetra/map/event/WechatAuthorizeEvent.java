/*
 * Has no fields, so the event's class alone is the signal it carries.
 */
package com.obdetra.map.event;

public class WechatAuthorizeEvent {

    public WechatAuthorizeEvent() {

    }
}
