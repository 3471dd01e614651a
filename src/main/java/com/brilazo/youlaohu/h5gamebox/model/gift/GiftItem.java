/*
 * Models one gift package. fromJson fills it from a JSON object, and the setters for start and end
 * time also build formatted display strings. The Parcelable methods carry it between components,
 * and the parcel constructor must read fields in the same order writeToParcel writes them. The
 * display helpers choose between alternative fields: getDisplayUrl prefers customUrl over url, and
 * getDisplayCode prefers code over extraInfo.
 */
package com.brilazo.youlaohu.h5gamebox.model.gift;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
* gift entity
*/
public class GiftItem implements Parcelable {
    /**
     * The Android framework uses this entry point to rebuild GiftItem instances, or arrays of
     * them, from a Parcel.
     */
    public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
        @Override
        public GiftItem createFromParcel(Parcel in) {
            return new GiftItem(in);
        }

        @Override
        public GiftItem[] newArray(int size) {
            return new GiftItem[size];
        }
    };
    private String id;
    private String type;
    private String gameId;
    private String gameName;
    private String url;
    private String customUrl;
    private String logo;
    private String content;
    private String title;
    private String code;
    /**
     * In fromJson, total comes from the key "total" and remaining comes from the key "surplus".
     * This class's surplus field is then set to total minus remaining, so the JSON meaning of
     * surplus and the field's meaning differ.
     */
    private int total;
    private int surplus;
    private int remaining;
    private String extra;
    private long startTime;
    private long endTime;
    /**
     * These are display forms of startTime and endTime, assigned only by setStartTime, setEndTime
     * and the parcel constructor.
     */
    private String startTimeText;
    private String endTimeText;
    private int status;
    /**
     * enabled starts as true and has no setter in this class; only restoring from a parcel can
     * change it.
     */
    private boolean enabled = true;
    private String note;
    private String extraInfo;
    private boolean checked = false;

    public GiftItem() {
    }

    /**
     * Mirrors writeToParcel field for field. Each of the two booleans is read as a single byte,
     * and any nonzero byte reads as true.
     */
    protected GiftItem(Parcel in) {
        id = in.readString();
        type = in.readString();
        gameId = in.readString();
        gameName = in.readString();
        url = in.readString();
        logo = in.readString();
        title = in.readString();
        content = in.readString();
        code = in.readString();
        total = in.readInt();
        surplus = in.readInt();
        remaining = in.readInt();
        extra = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        startTimeText = in.readString();
        endTimeText = in.readString();
        status = in.readInt();
        enabled = in.readByte() != 0;
        checked = in.readByte() != 0;
        customUrl = in.readString();
        note = in.readString();
    }

    /**
     * The keys id, name, logo, total, surplus and content are read without checks, and getString
     * or getInt throws JSONException when one is missing. The later optional keys are skipped when
     * they are absent or JSON null, which isNull reports.
     */
    public static GiftItem fromJson(String prefix, JSONObject json) {
        GiftItem giftItem = new GiftItem();
        try {
            giftItem.setId(json.getString("id"));
            giftItem.setTitle(json.getString("name"));
            // prefix is concatenated in front of the logo path; for example, prefix "img/" and
            // logo "a.png" give "img/a.png".
            giftItem.setLogo(prefix + json.getString("logo"));
            giftItem.setTotal(json.getInt("total"));
            giftItem.setRemaining(json.getInt("surplus"));
            // Worked example: total 100 and JSON surplus 30 give remaining 30 and surplus 100 − 30
            // = 70.
            giftItem.setSurplus(json.getInt("total") - giftItem.getRemaining());
            giftItem.setContent(json.getString("content"));

            if (!json.isNull("gameName")) {
                giftItem.setGameName(json.getString("gameName"));
            }

            if (!json.isNull("gid")) {
                giftItem.setGameId(json.getString("gid"));
            }

            if (!json.isNull("code")) {
                giftItem.setCode(json.getString("code"));
            }

            if (!json.isNull("game_url")) {
                giftItem.setUrl(json.getString("game_url"));
            }

            if (!json.isNull("status")) {
                giftItem.setStatus(json.getInt("status"));
            }

            if (!json.isNull("starttime")) {
                // The JSON times are in seconds and are multiplied by 1000 to get the milliseconds
                // that Date expects; for example, 1500 becomes 1500000.
                giftItem.setStartTime(json.getLong("starttime") * 1000);
            }

            if (!json.isNull("endtime")) {
                giftItem.setEndTime(json.getLong("endtime") * 1000);
            }
            if (!json.isNull("oid")) {
                if ("1".equals(json.getString("oid"))) {
                }

            }
        } catch (JSONException e) {
        }
        // If a required key is missing, the caught exception ends parsing, and the returned item
        // keeps only the fields set before the failing call.
        return giftItem;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    /**
     * An endTime of 0 gives the text "无限制" instead of a date. Any other value is formatted as
     * yyyy-MM-dd HH:mm in the device's default time zone.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        if (this.endTime == 0) {
            endTimeText = "无限制";
        } else {
            Date date = new Date(this.endTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            endTimeText = format.format(date);
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {

        return checked;
    }

    public String getNote() {
        return note;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    /**
     * Unlike setEndTime, this setter does not treat 0 specially, so a start time of 0 is formatted
     * as the epoch in local time.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        Date date = new Date(this.startTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startTimeText = format.format(date);
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns customUrl when it is non-empty; otherwise it returns url, which stays null if
     * fromJson found no "game_url".
     */
    public String getDisplayUrl() {
        return !TextUtils.isEmpty(this.customUrl) ? this.customUrl : this.url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRemaining() {
        return remaining;
    }

    public String getCode() {
        return code;
    }

    public String getExtraInfo() {
        return extraInfo;
    }


    /**
     * 返回礼包码，为空时返回extraInfo
     */
    public String getDisplayCode() {
        // Worked example: code "" with extraInfo "X" returns "X", and when both are empty the
        // method returns null.
        if (!TextUtils.isEmpty(code)) {
            return code;
        }
        if (TextUtils.isEmpty(extraInfo)) {
            return null;
        }
        return extraInfo;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeString(url);
        dest.writeString(logo);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(code);
        dest.writeInt(total);
        dest.writeInt(surplus);
        dest.writeInt(remaining);
        dest.writeString(extra);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(startTimeText);
        dest.writeString(endTimeText);
        dest.writeInt(status);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(customUrl);
        dest.writeString(note);

    }
}
