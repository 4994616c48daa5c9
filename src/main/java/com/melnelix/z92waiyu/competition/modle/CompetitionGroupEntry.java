/*
 * Name and label pair that can be passed between Android components as a Parcelable; both strings
 * are written and read back in the same order, name first.
 */
package com.melnelix.z92waiyu.competition.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class CompetitionGroupEntry implements Parcelable {
    public String name;
    public String label;

    public CompetitionGroupEntry(String name, String label){
        this.name = name;
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
    }

    /**
     * Must read in the order writeToParcel writes, or name and label swap.
     */
    public CompetitionGroupEntry(Parcel source){
        this.name = source.readString();
        this.label = source.readString();
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompetitionGroupEntry> CREATOR = new Creator<CompetitionGroupEntry>() {
        @Override
        public CompetitionGroupEntry createFromParcel(Parcel source) {
            return new CompetitionGroupEntry(source);
        }

        @Override
        public CompetitionGroupEntry[] newArray(int size) {
            return new CompetitionGroupEntry[size];
        }
    };
}
