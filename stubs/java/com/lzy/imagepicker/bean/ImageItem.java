// Stand-in for lzy ImagePicker (com.lzy.imagepicker), not served: only the members this app calls.
package com.lzy.imagepicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * One image: a local path (or a URL when the app fills it), its size in pixels and, from the app's
 * own lists, the URL of the large version. Two items with the same path are the same image. It
 * travels in intents either serialized or as a Parcelable.
 */
public class ImageItem implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            ImageItem item = new ImageItem();
            item.path = in.readString();
            item.width = in.readInt();
            item.height = in.readInt();
            item.bigUrl = in.readString();
            return item;
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String path;
    public int width;
    public int height;
    public String bigUrl;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(bigUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && Objects.equals(path, ((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
