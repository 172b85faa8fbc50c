/*
 * Wraps a single key string as an event object and holds no other data.
 */
package com.obdetra.map.event;

public class JumpQQEvent {

    private String key;

    public JumpQQEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
