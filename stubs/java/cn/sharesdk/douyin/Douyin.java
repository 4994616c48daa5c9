// Stand-in for ShareSDK (cn.sharesdk), not served: only the members this app calls.
package cn.sharesdk.douyin;

public class Douyin {
    public static final String NAME = "Douyin";
}
