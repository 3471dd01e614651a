/*
 * Named progress entry with a float progress and a timestamp that is formatted to "yyyy-MM-dd
 * HH:mm" when set.
 */
package com.brilazo.youlaohu.h5gamebox.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgressRecord {
    private String name;
    private float progress;
    private long timestamp;
    private String formattedTime;

    public String getFormattedTime() {
        return formattedTime;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTimestamp(long timestamp) {
        // Unlike OrderRecord, the value is taken as milliseconds and not scaled, so a seconds
        // value passed here would be read 1000 times too small.
        this.timestamp = timestamp;
        Date data = new Date(this.timestamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formattedTime = format.format(data);
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public String getName() {
        return name;
    }
}
