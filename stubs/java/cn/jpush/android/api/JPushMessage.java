// Stand-in for JPush (cn.jpush.android), not served: only the members this app calls.
package cn.jpush.android.api;

/** The result of a tag or alias operation. */
public class JPushMessage {
    private int sequence;
    private int errorCode;

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
