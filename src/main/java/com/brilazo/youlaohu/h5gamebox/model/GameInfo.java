/*
 * Parcelable game record. fromJson builds it from a server JSON object, picking the ApkGame
 * subtype when "apkname" is present, and setUrl makes the page URL carry a scheme. Type defaults
 * to "h5", and the accelerated, nativeGame, portrait, nativeUrl and gameId values decide which
 * path GameLauncher takes. writeToParcel and the Parcel constructor list the same twenty fields in
 * the same order, and ApkGame appends its own after them.
 */
package com.brilazo.youlaohu.h5gamebox.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏简要信息。
 */
public class GameInfo implements Parcelable {
    private String id; // 游戏 ID
    private String name; // 游戏名称
    private String iconUrl; // 游戏图标
    private String url; // 网页游戏链接地址
    private boolean hasGift; // 是否有礼包
    private String intro; // 游戏简介
    private String description;
    /**
     * Stays "h5" unless setType or the ApkGame constructor changes it; isH5 compares against this
     * exact lowercase string.
     */
    private String type = "h5"; // h5或apk
    private boolean accelerated = false;
    private boolean preloaded = false;
    private String tag = "";

    /**
     * These four private fields have no setters, so within this class they change only through the
     * Parcel constructor; portrait defaults to true and nativeGame to false.
     */
    private boolean portrait = true;
    private boolean nativeGame = false;
    private String nativeUrl;
    private String gameId;

    private String playUrl;
    private String cover;
    private String category;
    private String extraInfo;
    private int number;

    public GameInfo() {
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAccelerated(boolean accelerated) {
        this.accelerated = accelerated;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    /**
     * id, name and intro are read without guards, so a missing one throws JSONException. The
     * exception is caught and the method returns what was set before the failure (e.g. id and name
     * but no intro) instead of throwing. Optional keys are guarded by isNull, which is also true
     * for absent keys.
     */
    public static GameInfo fromJson(String urlPrefix, JSONObject job) {
        GameInfo game = new GameInfo();
        // A JSON object with "apkname" replaces the plain instance with an ApkGame before parsing,
        // which keeps the ApkGame casts below valid.
        if (!job.isNull("apkname")) {
            game = new ApkGame();
        }
        try {
            game.setId(job.getString("id"));
            game.setName(job.getString("name"));
            game.setIntro(job.getString("intro"));

            if (!job.isNull("logo")) {
                game.setIconUrl(urlPrefix + job.getString("logo"));
            }
            // "icon" is applied after "logo", so it wins when both are present; both get urlPrefix
            // in front.
            if (!job.isNull("icon")) {
                game.setIconUrl(urlPrefix + job.getString("icon"));
            }
            if (!job.isNull("apkname")) {
                ((ApkGame) game).setApkName(job.getString("apkname"));

                // "cname" fills category only for APK games; for H5 entries it is ignored.
                if (!job.isNull("cname")) {
                    ((ApkGame) game).setCategory(job.getString("cname"));
                }

                // "kb" holds kilobytes as a string. Below 1024 it is shown whole (512 gives
                // "512KB"). Below 1024*1024 it is divided by 1024 and formatted with up to two
                // decimals (1536 gives "1.5MB"). Otherwise it is divided twice (3145728 gives
                // "3GB").
                if (!job.isNull("kb")) {
                    long k = Long.valueOf(job.getString("kb"));
                    if (k < 1024) {
                        ((ApkGame) game).setSizeText(k + "KB");
                    } else if (k < 1024 * 1024) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        double mb = Double.valueOf(k / 1024.0f);
                        ((ApkGame) game).setSizeText(df.format(mb) + "MB");
                    } else {
                        DecimalFormat df = new DecimalFormat("#.##");
                        double gb = Double.valueOf(k / 1024.0f / 1024.0f);
                        ((ApkGame) game).setSizeText(df.format(gb) + "GB");
                    }
                }
            }
            if (!job.isNull("description")) {
                game.setDescription(job.getString("description"));
            }
            if (!job.isNull("url")) {
                game.setUrl(job.getString("url"));
            }
            if (!job.isNull("hasGift")) {
                // Any hasGift integer above 0 counts as having a gift; 0 or a negative value gives
                // false.
                game.setHasGift(job.getInt("hasGift") > 0);
            }
            if (!job.isNull("number")) {
                game.setNumber(job.getInt("number"));
            }

            job.isNull("oid");
        } catch (JSONException e) {
            // 解析出错时返回已解析的部分
        }
        return game;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isAccelerated() {
        return accelerated;
    }

    public String getCategory() {
        return category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover() {
        return cover;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    public String getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            this.url = "http://" + url;
        }
    }

    public String getName() {
        return name;
    }

    public boolean hasGift() {
        return hasGift;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isH5() {
        // A null type gives false here rather than throwing, because the comparison is called on
        // the literal.
        return "h5".equals(type);
    }

    public boolean isNativeGame() {
        return nativeGame;
    }

    public String getGameId() {
        return gameId;
    }

    public String getNativeUrl() {
        return nativeUrl;
    }

    public boolean isPortrait() {
        return portrait;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; adding or moving a
        // field means changing both, and ApkGame's fields follow this block. Booleans travel as
        // bytes 1 or 0.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.iconUrl);
        dest.writeString(this.url);
        dest.writeByte(this.hasGift ? (byte) 1 : (byte) 0);
        dest.writeString(this.intro);
        dest.writeString(this.description);
        dest.writeString(this.type);
        dest.writeByte(this.accelerated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.preloaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.tag);
        dest.writeByte(this.portrait ? (byte) 1 : (byte) 0);
        dest.writeByte(this.nativeGame ? (byte) 1 : (byte) 0);
        dest.writeString(this.nativeUrl);
        dest.writeString(this.gameId);
        dest.writeString(this.playUrl);
        dest.writeString(this.cover);
        dest.writeString(this.category);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.number);
    }

    /**
     * url is assigned directly, so setUrl's prefixing is not re-run; the stored value passed
     * through setUrl when it was first set.
     */
    protected GameInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.iconUrl = in.readString();
        this.url = in.readString();
        this.hasGift = in.readByte() != 0;
        this.intro = in.readString();
        this.description = in.readString();
        this.type = in.readString();
        this.accelerated = in.readByte() != 0;
        this.preloaded = in.readByte() != 0;
        this.tag = in.readString();
        this.portrait = in.readByte() != 0;
        this.nativeGame = in.readByte() != 0;
        this.nativeUrl = in.readString();
        this.gameId = in.readString();
        this.playUrl = in.readString();
        this.cover = in.readString();
        this.category = in.readString();
        this.extraInfo = in.readString();
        this.number = in.readInt();
    }

    /**
     * Always builds a plain GameInfo; ApkGame.CREATOR is the one that restores the subtype and its
     * extra fields.
     */
    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        public GameInfo createFromParcel(Parcel source) {
            return new GameInfo(source);
        }

        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
}
