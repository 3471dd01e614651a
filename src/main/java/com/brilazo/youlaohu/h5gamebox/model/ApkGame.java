/*
 * Describes an installable package game. The constructor sets the type to "apk" so isH5 returns
 * false, and GameInfo.fromJson creates this subtype whenever the JSON has an "apkname". Its Parcel
 * form appends four extra fields after the GameInfo fields, and the Parcel constructor reads them
 * back in the same order.
 */
package com.brilazo.youlaohu.h5gamebox.model;

import android.os.Parcel;

/**
 * APK Game
 */
public class ApkGame extends GameInfo {
    private String apkName;
    private String sizeText;
    private boolean autoInstall;
    private long fileSize;

    public ApkGame() {
        setType("apk");
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setAutoInstall(boolean auto) {
        this.autoInstall = auto;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.apkName);
        dest.writeString(this.sizeText);
        // Stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.autoInstall ? (byte) 1 : (byte) 0);
        dest.writeLong(this.fileSize);
    }

    protected ApkGame(Parcel in) {
        // super(in) must run first because the GameInfo fields come before these in the parcel.
        super(in);
        this.apkName = in.readString();
        this.sizeText = in.readString();
        this.autoInstall = in.readByte() != 0;
        this.fileSize = in.readLong();
    }

    /**
     * Reading through this creator restores an ApkGame with its extra fields, which
     * GameInfo.CREATOR would not.
     */
    public static final Creator<ApkGame> CREATOR = new Creator<ApkGame>() {
        public ApkGame createFromParcel(Parcel source) {
            return new ApkGame(source);
        }

        public ApkGame[] newArray(int size) {
            return new ApkGame[size];
        }
    };
}
