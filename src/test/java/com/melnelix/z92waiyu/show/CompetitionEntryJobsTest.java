/*
 * Tests a competition entry against the stub server: user 4 is enrolled, the dubbing screen opens
 * with the competition's id, three lines are recorded and saved, then the newest stored entry is
 * matched against the newest stored dub.
 */
package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.os.Bundle;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.DubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CompetitionEntryJobsTest extends DubbingTestCase {

    /** An entrant dubs a clip of their group as a competition entry and saves it: the dub is published and entered in the competition. */
    @Test
    public void dubbedEntryIsSubmitted() {
        login();
        // Enrols user 4 in group 1; the userId and groupId checks below expect exactly these
        // values.
        StubServer.store().rows("compUsers").add(row("compUserId", 9, "competitionId", 1, "groupId", 1, "userId", 4));
        Bundle data = clip("1");
        data.putString("competitionId", "1");
        data.putInt("dubType", 7);
        DubActivity dub = openDub(data);
        for (int i = 0; i < 3; i++) {
            recordLine(dub, i);
        }
        Activity result = goOn(dub);
        tap(result.findViewById(R.id.tv_submit));
        // Saving completes later, so the test polls for the success toast before reading the
        // store.
        assertTrue(waitFor(() -> "配音大赛作品提交成功!".equals(ShadowToast.getTextOfLatestToast())));
        List<Map<String, Object>> entries = StubServer.store().rows("compDubs");
        Map<String, Object> entry = entries.get(entries.size() - 1);
        assertEquals(4, entry.get("userId"));
        assertEquals(1, entry.get("groupId"));
        List<Map<String, Object>> dubs = StubServer.store().rows("dubs");
        // The entry's dubId must equal the last published dub's id, proving the saved dub was the
        // one entered.
        assertEquals(dubs.get(dubs.size() - 1).get("dubId"), entry.get("dubId"));
    }
}
