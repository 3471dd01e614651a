/*
 * Mutable holder for a game entry's title, subtitle, description, icon and float progress, with
 * finished and visible flags and no logic beyond getters and setters.
 */
package com.brilazo.youlaohu.h5gamebox.model;

/**
 * Game base class.
 */
public class GameBase {
    protected String title;
    protected String subtitle;
    protected String description;
    protected String icon;
    /**
     * The fields are protected, so subclasses and classes in this package may set them directly;
     * finished starts false and visible starts true.
     */
    protected boolean finished = false;
    protected float progress;
    protected boolean visible = true;

    public String getTitle() {
        return title;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFinished() {
        return finished;
    }

    public float getProgress() {
        return progress;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
