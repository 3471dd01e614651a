/*
 * Mutable holder for one cached ad: remote image URL, local image path, target URL, expiry day and
 * target type, all strings. AdPrefs maps each field to one preference key, and GetAdService fills
 * it from the server response.
 */
package com.brilazo.youlaohu.h5gamebox.ad.model;

public class AdInfo {
    private String imageUrl;
    private String imagePath;
    private String targetUrl;
    /**
     * Kept as the raw string from the server's expireday key.
     */
    private String expireDay;
    private String targetType;

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getExpireDay() {
        return expireDay;
    }

    public void setExpireDay(String expireDay) {
        this.expireDay = expireDay;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
