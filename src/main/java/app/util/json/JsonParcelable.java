/*
 * A subclass is parcelled as a single string: writeToParcel writes Gson's JSON of the whole
 * object, and the Creator from creator() parses it back into the given class.
 */
package app.util.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * A bean that travels in a Parcel as its JSON, so every field travels.
 */
public abstract class JsonParcelable implements Parcelable {

    public static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                // This reads the one string that writeToParcel wrote, so the two must stay in
                // step.
                return GsonHolder.get().fromJson(in.readString(), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonHolder.get().toJson(this));
    }
}
