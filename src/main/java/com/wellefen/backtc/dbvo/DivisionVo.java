/*
 * Holds one home-screen category as Gson reads it; having only getters, its private fields are
 * filled only by Gson, by field name.
 */
package com.wellefen.backtc.dbvo;

/**
 * One category of the home screen list.
 */
public class DivisionVo {
    private String category;
    private String name;
    private String imageUrl;
    private String viewType;

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getViewType() {
        return viewType;
    }
}
