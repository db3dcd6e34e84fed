/*
 * Holds one video reply as Gson reads it; all six fields are read-only here and set by Gson from
 * JSON keys of the same names, so renaming a field breaks parsing.
 */
package com.wellefen.backtc.dbvo;

/**
 * One reply to a video.
 */
public class ReplyVo {
    private int id;
    private String type;
    private String userId;
    private String name;
    private String image;
    private String reply;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getReply() {
        return reply;
    }
}
