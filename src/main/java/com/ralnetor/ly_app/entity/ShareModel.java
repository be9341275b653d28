/*
 * Read-only holder of a share request's page type, title, description and link. Each getter
 * returns its field as set, or null.
 */
package com.ralnetor.ly_app.entity;

/**
 * What the page asks to share.
 */
public class ShareModel {
    private String pageType;
    private String title;
    private String desc;
    private String url;

    public String getPageType() {
        return pageType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
