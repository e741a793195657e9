/*
 * Carries a video record with a result code, a message, an object id, a resource id, three strings
 * named md, hd and sd, and an optional time tag, and moves it across a Parcel. The fields are
 * written in an order that differs from their declaration order, and the reading constructor
 * mirrors that order.
 */
package com.elnoren.webkit.layer.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoData implements Parcelable {
    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
    public int result;
    public String msg;
    public String objectid;
    public String md;
    public String hd;
    public String sd;
    public String resId;

    /**
     * A boxed Long so it can be null, and writeToParcel encodes that case with a flag byte.
     */
    public Long timeTag;

    public VideoData() {
    }

    public String getHd() {
        return hd;
    }

    public String getMd() {
        return md;
    }

    public String getMsg() {
        return msg;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getResId() {
        return resId;
    }

    public int getResult() {
        return result;
    }

    public String getSd() {
        return sd;
    }

    public Long getTimeTag() {
        return timeTag;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public void setTimeTag(Long timeTag) {
        this.timeTag = timeTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeString(this.objectid);
        // resId is written right after objectid and before md, hd and sd, and the reader must keep
        // this order.
        dest.writeString(this.resId);
        dest.writeString(this.md);
        dest.writeString(this.hd);
        dest.writeString(this.sd);
        // A presence byte comes before the value: null writes just 0, while 1234L writes 1
        // followed by the long 1234.
        if (timeTag == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.timeTag);
        }
    }

    public VideoData(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.objectid = in.readString();
        this.resId = in.readString();
        this.md = in.readString();
        this.hd = in.readString();
        this.sd = in.readString();
        // A 0 flag means no long was written, so nothing more is read and timeTag stays null.
        if (in.readByte() == 0) {
            this.timeTag = null;
        } else {
            this.timeTag = in.readLong();
        }
    }
}
