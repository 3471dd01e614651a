/*
 * Holds the state of one download in public fields and lets it be passed between Android
 * components as a Parcelable. The parcel constructor rebuilds an object by reading values back in
 * exactly the order writeToParcel writes them: filePath, progress, state, priority, startTime,
 * endTime, iconUrl, description, extra.
 */
package com.brilazo.youlaohu.h5gamebox.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
* 下载任务的封装
*/
public class DownloadTask implements Parcelable {

    public String filePath;
    public int progress;
    /**
     * A new task starts as State.IDLE, which is 1.
     */
    public int state = State.IDLE;
    public int priority;
    public long startTime;
    public long endTime;
    public String description;
    public String iconUrl;
    public String packageName;
    public String extra;
    public int errorCode;
    public String version;
    public String filePath2;

    /**
     * 下载状态
     */
    public static class State {
        /**
         * Status codes stored in DownloadTask.state run from 1 to 4, so the int default 0 matches
         * none of them.
         */
        public static int IDLE = 1;
        public static int DOWNLOADING = 2;
        public static int PAUSED = 3;
        public static int DONE = 4;
    }

    /**
     * The Android framework looks up this CREATOR to rebuild a DownloadTask, or an array of them,
     * from a Parcel.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    public DownloadTask() {
    }

    /**
     * The reads must match writeToParcel value for value; reordering either side shifts every
     * later value into the wrong field.
     */
    protected DownloadTask(Parcel in) {
        filePath = in.readString();
        progress = in.readInt();
        state = in.readInt();
        priority = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        iconUrl = in.readString();
        description = in.readString();
        extra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(progress);
        dest.writeInt(state);
        dest.writeInt(priority);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(iconUrl);
        dest.writeString(description);
        dest.writeString(extra);
    }
}
