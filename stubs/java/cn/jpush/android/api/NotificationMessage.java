// Stand-in for JPush (cn.jpush.android), not served: only the members this app calls.
package cn.jpush.android.api;

/** A notification the user tapped; its extras are the JSON the server attached. */
public class NotificationMessage {
    public String notificationExtras;
}
