// Stand-in for ShareSDK (cn.sharesdk), not served: only the members this app calls.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
