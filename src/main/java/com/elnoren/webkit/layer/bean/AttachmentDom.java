/*
 * Holds an attachment element's DOM data: an id, a type, a string, its on-page bounds and the
 * Attachment object. All of it except the Attachment is carried across a Parcel.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

/**
 * 记录附件Dom信息
 */

public class AttachmentDom implements Parcelable {
    public static final Parcelable.Creator<AttachmentDom> CREATOR = new Parcelable.Creator<AttachmentDom>() {
        @Override
        public AttachmentDom createFromParcel(Parcel source) {
            return new AttachmentDom(source);
        }

        @Override
        public AttachmentDom[] newArray(int size) {
            return new AttachmentDom[size];
        }
    };
    public String attStr;
    public String cid;
    public int attType;

    public DOMRect domBounds;

    /**
     * Not written to the Parcel, so an AttachmentDom rebuilt from a Parcel has a null attachment
     * until setAttachment is called.
     */
    public Attachment attachment;


    public AttachmentDom() {
    }

    public String getAttStr() {
        return attStr;
    }

    public int getAttType() {
        return attType;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getCId() {
        return cid;
    }

    public DOMRect getDomBounds() {
        return domBounds;
    }

    public void setAttStr(String attStr) {
        this.attStr = attStr;
    }

    public void setAttType(int attType) {
        this.attType = attType;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setCId(String cid) {
        this.cid = cid;
    }

    public void setDomBounds(DOMRect domBounds) {
        this.domBounds = domBounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is cid, type, string, then bounds, and the Parcel constructor must read them in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeInt(this.attType);
        dest.writeString(this.attStr);
        dest.writeParcelable(this.domBounds, flags);
    }

    public AttachmentDom(Parcel in) {
        this.cid = in.readString();
        this.attType = in.readInt();
        this.attStr = in.readString();
        // Uses DOMRect's class loader so the nested Parcelable can be created, and a null
        // domBounds that was written comes back as null.
        this.domBounds = in.readParcelable(DOMRect.class.getClassLoader());
    }
}
