/*
 * Holds one material item's name, description, video path, language id and label list, and passes
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor work as
 * a pair, and CREATOR calls that constructor when the framework rebuilds an instance.
 */
package com.melnelix.z92waiyu.material.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MaterialEntity implements Parcelable {

    private String elementName;
    private String elementDesc;
    private String videoPath;
    private String languageId;
    /**
     * The public constructor does not set this list, so it stays null until setInfoList is called.
     * After unparceling it is always a non-null list.
     */
    private List<MaterialLabelInfo> infoList;

    public MaterialEntity(String elementName, String elementDesc, String videoPath, String languageId) {
        this.elementName = elementName;
        this.elementDesc = elementDesc;
        this.videoPath = videoPath;
        this.languageId = languageId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The fields are written in a fixed order, and the Parcel constructor reads them back in
        // that same order. Changing the order or adding a field on only one side shifts every
        // later value.
        dest.writeString(elementName);
        dest.writeString(elementDesc);
        dest.writeString(videoPath);
        dest.writeString(languageId);
        // writeList stores each element through Parcel.writeValue, so every element must be a type
        // that Parcel can write.
        dest.writeList(infoList);
    }

    public MaterialEntity(Parcel in) {
        this.elementName = in.readString();
        this.elementDesc = in.readString();
        this.videoPath = in.readString();
        this.languageId = in.readString();
        // A new list is created and filled, and the MaterialLabelInfo class loader is passed in so
        // the elements can be rebuilt from the parcel.
        List<MaterialLabelInfo> infoList = new ArrayList<>();
        in.readList(infoList, MaterialLabelInfo.class.getClassLoader());
        this.infoList = infoList;
    }

    public String getElementDesc() {
        return elementDesc;
    }

    public String getElementName() {
        return elementName;
    }

    public List<MaterialLabelInfo> getInfoList() {
        return infoList;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setElementDesc(String elementDesc) {
        this.elementDesc = elementDesc;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setInfoList(List<MaterialLabelInfo> infoList) {
        this.infoList = infoList;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public static final Creator<MaterialEntity> CREATOR = new Creator<MaterialEntity>() {

        @Override
        public MaterialEntity createFromParcel(Parcel source) {
            return new MaterialEntity(source);
        }

        @Override
        public MaterialEntity[] newArray(int size) {
            return new MaterialEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
