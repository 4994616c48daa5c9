// Stand-in for Huawei HMS account kit (com.huawei.hms), not served: only the members this app calls.
package com.huawei.hms.support.account.result;

/** A signed-in Huawei ID. The stand-in signs nobody in, so no instance is ever made. */
public class AuthAccount {
    private String unionId;
    private String displayName;
    private String openId;
    private String photoUriString;

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhotoUriString() {
        return photoUriString;
    }
}
