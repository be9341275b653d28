/*
 * Read-only holder of one banner entry's five string fields. Nothing in it assigns them, so they
 * are filled from outside, and each getter returns its field as set, or null if it was never set.
 */
package com.ralnetor.ly_app.entity;

/**
 * One entry of banner/bannerList; description holds the image height in pixels.
 */
public class AdModel {
    private String status;
    private String bannerTitle;
    /**
     * Kept as a string, so a caller must parse the pixel height itself.
     */
    private String description;
    private String fileUrl;
    private String bannerUrl;

    public String getStatus() {
        return status;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
