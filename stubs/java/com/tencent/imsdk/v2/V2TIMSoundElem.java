// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    private final int duration;

    V2TIMSoundElem(String path, int duration) {
        super(path);
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
