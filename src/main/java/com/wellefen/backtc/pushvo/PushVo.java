/*
 * Holds one push message parsed from JSON by Gson; each field is set only from the JSON key of its
 * own name and is null when the message leaves it out.
 */
package com.wellefen.backtc.pushvo;

/**
 * The JSON message of one push notification.
 */
public class PushVo {
    private String title;
    private String text;
    private String ticker;
    private String url;
    private String category;
    private String vod;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTicker() {
        return ticker;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public String getVod() {
        return vod;
    }
}
