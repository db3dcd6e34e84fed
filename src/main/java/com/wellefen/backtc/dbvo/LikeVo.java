/*
 * Holds one liked video as Gson reads it; with no setters, only Gson fills its fields, matching
 * JSON keys to field names.
 */
package com.wellefen.backtc.dbvo;

/**
 * One video in the user's like list.
 */
public class LikeVo {
    private String vodId;
    private String category;
    private String title;
    private String thumbnail;

    public String getVodId() {
        return vodId;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
