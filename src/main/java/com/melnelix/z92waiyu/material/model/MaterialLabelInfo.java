/*
 * Carries a material label's id and name between components as a Parcelable. The parcel holds the
 * id and then the name, and the Parcel constructor reads them in that same order, so the two
 * methods must change together.
 */
package com.melnelix.z92waiyu.material.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A material label: id and name. A label the user typed in has an empty id until the server gives
 * it one.
 */
public class MaterialLabelInfo implements Parcelable {

    private String labelId;
    private String labelName;

    public MaterialLabelInfo(String labelId, String labelName) {
        this.labelId = labelId;
        this.labelName = labelName;
    }

    public MaterialLabelInfo(Parcel in) {
        this.labelId = in.readString();
        this.labelName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(labelId);
        dest.writeString(labelName);
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a parcel.
     */
    public static final Creator<MaterialLabelInfo> CREATOR = new Creator<MaterialLabelInfo>() {
        @Override
        public MaterialLabelInfo createFromParcel(Parcel source) {
            return new MaterialLabelInfo(source);
        }

        @Override
        public MaterialLabelInfo[] newArray(int size) {
            return new MaterialLabelInfo[size];
        }
    };
}
