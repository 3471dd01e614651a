/*
 * Minimal game record with id, name, icon and url; the fields are package-private, so classes in
 * the model package can fill them without setters.
 */
package com.brilazo.youlaohu.h5gamebox.model;

public class GameBrief {

    String id;
    String name;
    String icon;
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Produces "id:<id>;name:<name>;icon:<icon>" with url left out and null printed as "null";
        // for example id 7, name Go and icon null give "id:7;name:Go;icon:null".
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(id).append(";");
        builder.append("name:").append(name).append(";");
        builder.append("icon:").append(icon);

        return builder.toString();
    }
}
