/*
 * Parcelable share model with seven fields. It carries a dub's video name, id and cover, the
 * owner's user name and head picture, the sharer's own nickname (myName), and the video path.
 * Unlike DubShareInfo, it has a no-argument constructor, so it can be built empty and filled
 * through setters before being passed as a Parcel. writeToParcel and the Parcel constructor must
 * walk the seven fields in one fixed order, because Parcel reads by position.
 */
package com.melnelix.z92waiyu.show.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DubShareModel implements Parcelable {
    private String videoName;
    private String dubId;
    private String coverPath;
    private String userName;
    private String headPicture;
    private String myName;  //分享交互自己的昵称
    public DubShareModel() {
    }


    /**
     * videoPath is declared after the constructor but is still parcelled, as the seventh and last
     * value.
     */
    private String videoPath;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is videoName, dubId, coverPath, userName, headPicture, myName, videoPath.
        // Adding a field means adding it at the same position in both this method and the Parcel
        // constructor.
        dest.writeString(videoName);
        dest.writeString(dubId);
        dest.writeString(coverPath);
        dest.writeString(userName);
        dest.writeString(headPicture);
        dest.writeString(myName);
        dest.writeString(videoPath);
    }
    /**
     * Reads the seven strings back in the same order writeToParcel wrote them. A mismatch would
     * shift every later value into the wrong field.
     */
    public DubShareModel(Parcel in){
        this.videoName = in.readString();
        this.dubId = in.readString();
        this.coverPath = in.readString();
        this.userName = in.readString();
        this.headPicture = in.readString();
        this.myName = in.readString();
        this.videoPath = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDubId() {
        return dubId;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getMyName() {
        return myName;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        // Debug string with quoted strings, so a null shows as 'null'. myName is not part of the
        // output.
        return "DubShareModel{" +
                "videoName='" + videoName + '\'' +
                ", dubId='" + dubId + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", userName='" + userName + '\'' +
                ", headPicture='" + headPicture + '\'' +
                ", videoPath='" + videoPath + '\'' +
                '}';
    }

    /**
     * Must stay public, static, final and named CREATOR so Android can find it when unmarshalling.
     */
    public static final Creator<DubShareModel> CREATOR = new Creator<DubShareModel>() {
        @Override
        public DubShareModel createFromParcel(Parcel source) {
            return new DubShareModel(source);
        }

        @Override
        public DubShareModel[] newArray(int size) {
            return new DubShareModel[size];
        }
    };
}
