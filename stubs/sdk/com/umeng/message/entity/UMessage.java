// Stand-in for Umeng push's UMessage: a delivered notification.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    public String custom;

    /**
     * Umeng builds a UMessage from a JSONObject instead.
     */
    public UMessage(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", text=" + text + (custom != null ? ", custom=" + custom : "") + "}";
    }
}
