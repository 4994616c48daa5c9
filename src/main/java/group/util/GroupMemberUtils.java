/*
 * Final utility class with one static method taking a group member listener and a raw member list;
 * it keeps no state.
 */
package group.util;

import com.tencent.qcloud.tuikit.tuigroup.ui.interfaces.IGroupMemberListener;

import java.util.ArrayList;

public final class GroupMemberUtils {

    public static void bindMembers(IGroupMemberListener memberListener, ArrayList memberInfos) {
        // Intentionally does nothing.
    }
}
