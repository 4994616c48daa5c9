// Stand-in for ShareSDK (cn.sharesdk), not served: only the members this app calls.
package cn.sharesdk.littleredbook;

public class Littleredbook {
    public static final String NAME = "Littleredbook";
}
