package com.brilazo.youlaohu.h5gamebox.model;

/**
 * Plain holder for a game link; id has a setter but no getter.
 */
public class GameLink {

    String id;
    String name;
    String icon;
    String url;

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
