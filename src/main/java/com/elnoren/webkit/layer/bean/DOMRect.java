/*
 * Carries an element's position and size across Android Parcels. The creator rebuilds a DOMRect by
 * reading two floats and then two ints, in the same order that writeToParcel writes them.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an element sits in the page (a JS DOMRect): x and y, width and height.
 */
public class DOMRect implements Parcelable {
    public static final Parcelable.Creator<DOMRect> CREATOR = new Parcelable.Creator<DOMRect>() {
        @Override
        public DOMRect createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the reads run x, y, width, height,
            // matching writeToParcel. Reordering either side would swap values silently, because
            // both floats and both ints share a type.
            return new DOMRect(source.readFloat(), source.readFloat(), source.readInt(), source.readInt());
        }

        @Override
        public DOMRect[] newArray(int size) {
            return new DOMRect[size];
        }
    };
    private float x;
    private float y;
    private int width;
    private int height;

    public DOMRect(float x, float y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format that createFromParcel reads back.
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
