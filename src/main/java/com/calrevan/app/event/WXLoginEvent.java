package com.calrevan.app.event;

/**
 * Result of a WeChat sign-in, posted by WXEntryActivity: the authorisation code, or null when
 * the user cancelled or it failed.
 */
public class WXLoginEvent {

    private String wxCode;

    public WXLoginEvent(String wxCode) {
        this.wxCode = wxCode;
    }

    public String getWxCode() {
        return wxCode;
    }
}
