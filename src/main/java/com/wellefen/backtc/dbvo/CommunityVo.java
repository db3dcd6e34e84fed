/*
 * Holds one community post as Gson reads it from the server's JSON and as a screen passes it whole
 * in an Intent extra. Every nested type is Serializable too, which Java serialization of the whole
 * post needs. Fields without setters are filled only by Gson, which writes private fields by name,
 * so each field name must match its JSON key.
 */
package com.wellefen.backtc.dbvo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One community post with its author, content rows and replies.
 */
public class CommunityVo implements Serializable {
    private int communityId;
    private String title;
    private String createUser;
    private String vodId;
    private String thumbnail;
    private String channelId;
    private String channelTitle;
    private int likes;
    /**
     * Gson matches this name as written, so the JSON key must be view_count; getView_count keeps
     * the same spelling.
     */
    private int view_count;
    private User user;
    private ArrayList<Detail> details;
    /**
     * Declared as List; Gson supplies an ArrayList when it reads one, so the post stays
     * serializable.
     */
    private List<Reply> replies;

    /**
     * The author of a post.
     */
    public static class User implements Serializable {
        private String nickName;
        private String profileImage;

        public String getNickName() {
            return nickName;
        }

        public String getProfileImage() {
            return profileImage;
        }
    }

    /**
     * One image-and-text row of a post.
     */
    public static class Detail implements Serializable {
        private String image;
        private String text;

        public String getImage() {
            return image;
        }

        /**
         * Takes an image view's tag, which holds the uploaded image URL or null.
         */
        public void setImage(Object image) {
            // The cast throws ClassCastException for any tag that is not a String; a null tag
            // leaves the row without an image.
            this.image = (String) image;
        }

        public String getText() {
            return text;
        }

        public void setText(CharSequence text) {
            // Converted through toString, so a null argument throws NullPointerException.
            this.text = text.toString();
        }
    }

    /**
     * One reply to a post.
     */
    public static class Reply implements Serializable {
        private int communityId;
        private String userId;
        private String nickName;
        private String profileImage;
        private String reply;

        public int getCommmunityId() {
            return communityId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getReply() {
            return reply;
        }
    }

    public int getCommunityId() {
        return communityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getVodId() {
        return vodId;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public int getLikes() {
        return likes;
    }

    public int getView_count() {
        return view_count;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns the stored list itself, so changes made through it change this post.
     */
    public ArrayList<Detail> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<Detail> details) {
        this.details = details;
    }

    public List<Reply> getReplies() {
        return replies;
    }
}
