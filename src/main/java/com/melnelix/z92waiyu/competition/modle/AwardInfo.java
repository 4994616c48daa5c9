/*
 * Award record passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order (name, type, count, rank, imageUrl,
 * description), since a Parcel is read back by position. A new instance starts with empty name and
 * type and a count of 1; rank has no getter or setter and is reached only through the field or the
 * parcel.
 */
package com.melnelix.z92waiyu.competition.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class AwardInfo implements Parcelable {
    public String name = "";
    public String type = "";
    public int count = 1;
    public int rank;
    public String imageUrl;
    public String description;
    public AwardInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeInt(this.count);
        dest.writeInt(this.rank);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);

    }

    /**
     * Reads in exactly the order writeToParcel wrote; adding a field means changing both methods
     * at the same position.
     */
    public AwardInfo(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.count = in.readInt();
        this.rank = in.readInt();
        this.imageUrl = in.readString();
        this.description = in.readString();
    }

    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild awards from a Parcel, one at a time or as a sized array.
     */
    public static final Creator<AwardInfo> CREATOR = new Creator<AwardInfo>() {
        @Override
        public AwardInfo createFromParcel(Parcel in) {
            return new AwardInfo(in);
        }

        @Override
        public AwardInfo[] newArray(int size) {
            return new AwardInfo[size];
        }
    };
    public String getDescription() {
        return description;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setDescription(String description) {
        this.description = description;
    }
}
