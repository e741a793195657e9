/*
 * Pairs a content string with a custom-tag flag and carries both across a Parcel.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConvertInfo implements Parcelable {
    public static final Parcelable.Creator<ConvertInfo> CREATOR = new Parcelable.Creator<ConvertInfo>() {
        @Override
        public ConvertInfo createFromParcel(Parcel source) {
            return new ConvertInfo(source);
        }

        @Override
        public ConvertInfo[] newArray(int size) {
            return new ConvertInfo[size];
        }
    };
    public boolean userCustomTag;
    public String content;

    public ConvertInfo(boolean userCustomTag, String content) {
        this.userCustomTag = userCustomTag;
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.userCustomTag ? (byte) 1 : (byte) 0);
        dest.writeString(this.content);
    }

    /**
     * Reads in the order written, flag byte first and then content, and treats any non-zero byte
     * as true.
     */
    public ConvertInfo(Parcel in) {
        this.userCustomTag = in.readByte() != 0;
        this.content = in.readString();
    }
}
