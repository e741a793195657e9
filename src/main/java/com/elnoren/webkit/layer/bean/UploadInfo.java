/*
 * Holds a snapshot of one upload's state: an id, a status code, current and total progress, and
 * total size. These are passed across a Parcel as five values in a fixed order.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadInfo implements Parcelable {
    public static final Parcelable.Creator<UploadInfo> CREATOR = new Parcelable.Creator<UploadInfo>() {
        @Override
        public UploadInfo createFromParcel(Parcel source) {
            return new UploadInfo(source);
        }

        @Override
        public UploadInfo[] newArray(int size) {
            return new UploadInfo[size];
        }
    };
    /**
     * VideoCoverView shows the upload error for 0 and progress or completion for 1.
     */
    public int status;

    public long curProgress;

    public long totalProgress;

    public long totalSize;

    public String id;

    /**
     * The argument order differs from the field order, because status comes after both progress
     * values.
     */
    public UploadInfo(String id, long curProgress, long totalProgress, int status, long totalSize) {
        this.id = id;
        this.curProgress = curProgress;
        this.totalProgress = totalProgress;
        this.status = status;
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reading constructor must follow the same order: id, the two progress values, status,
     * then size.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.curProgress);
        dest.writeLong(this.totalProgress);
        dest.writeInt(this.status);
        dest.writeLong(this.totalSize);
    }

    public UploadInfo(Parcel in) {
        this.id = in.readString();
        this.curProgress = in.readLong();
        this.totalProgress = in.readLong();
        this.status = in.readInt();
        this.totalSize = in.readLong();
    }
}
