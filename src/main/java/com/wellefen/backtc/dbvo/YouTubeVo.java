/*
 * Holds one recipe video as Gson reads it. The first four fields also have setters so code can
 * build or change one; vodType, vodUrl, comments, likes and order are filled only by Gson, by
 * field name.
 */
package com.wellefen.backtc.dbvo;

/**
 * One recipe video.
 */
public class YouTubeVo {
    private String vodId;
    private String category;
    private String title;
    private String thumbnail;
    private String vodType;
    private String vodUrl;
    private String comments;
    /**
     * An int, so a missing value reads as 0.
     */
    private int likes;
    private int order;

    public String getVodId() {
        return vodId;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVodType() {
        return vodType;
    }

    public String getVodUrl() {
        return vodUrl;
    }

    public String getComments() {
        return comments;
    }

    public int getLikes() {
        return likes;
    }

    public int getOrder() {
        return order;
    }
}
