// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMVideoElem extends V2TIMElem {
    private final String snapshotPath;
    private final int duration;

    V2TIMVideoElem(String videoPath, String snapshotPath, int duration) {
        super(videoPath);
        this.snapshotPath = snapshotPath;
        this.duration = duration;
    }

    public String getVideoPath() {
        return path;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public int getDuration() {
        return duration;
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        fileUrl(path, callback);
    }
}
