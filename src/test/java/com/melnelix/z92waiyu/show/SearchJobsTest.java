package com.melnelix.z92waiyu.show;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.z92waiyu.show.activity.BaseVideoSearchActivity;
import com.melnelix.z92waiyu.show.activity.SearchVideoActivity;
import com.melnelix.z92waiyu.show.activity.SearchVideoTagActivity;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.UserShowTimeActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends ShowTestCase {

    /**
     * From the feed's search entry the user browses the material centre: picks the cartoon type
     * to find an album and opens it, then opens a clip from the clips tab, which lists the clips of
     * the type the centre was opened on (films).
     */
    @Test
    public void materialCentreAlbumsAndClipsByFilter() {
        IndexActivity home = open(IndexActivity.class);
        feed(home).headerView.findViewById(R.id.tvSearch).performClick();
        BaseVideoSearchActivity centre = (BaseVideoSearchActivity) next(home);
        press(centre.getWindow().getDecorView(), "动画 Cartoon");
        tap(row((RecyclerView) centre.findViewById(R.id.recycler_view), "动画精选 Cartoon picks"));
        assertEquals("2", shadowOf(centre).getNextStartedActivity().getStringExtra("SPECIAL_ID"));

        tap(centre.findViewById(R.id.iv_tab_video));
        assertFalse(rows((RecyclerView) centre.findViewById(R.id.mRecyclerView)).contains("狮子王片段 Lion cub"));
        press(centre.getWindow().getDecorView(), "告别 Farewell");
        assertEquals("4", shadowOf(centre).getNextStartedActivity().getStringExtra("video_id"));
    }

    /** Opened on a type and a label, the clip search lists only that label's clips, from its first page on. */
    @Test
    public void clipSearchKeepsTheLabelItWasOpenedWith() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchVideoTagActivity.class)
                .putExtra("type", "video").putExtra("typeId", "2").putExtra("labelId", "1");
        String shown = texts(open(SearchVideoTagActivity.class, intent));
        assertTrue(shown, shown.contains("狮子王片段 Lion cub") && !shown.contains("龙猫 Bus stop"));
    }

    /** The user searches clips by a keyword and opens one, then searches users and opens one's page. */
    @Test
    public void keywordSearchOfClipsAndUsers() {
        SearchVideoActivity search = open(SearchVideoActivity.class, SearchVideoActivity.newIntent(RuntimeEnvironment.getApplication(), 0));
        EditText input = search.findViewById(R.id.search_input);
        input.setText("lion");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        tap(row((RecyclerView) search.findViewById(R.id.rv_search_list), "狮子王片段 Lion cub"));
        assertEquals("1", shadowOf(search).getNextStartedActivity().getStringExtra("video_id"));

        GridView types = search.findViewById(R.id.grid_types);
        types.performItemClick(types.getChildAt(2), 2, 2);
        settle();
        input.setText("lily");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        tap(row((RecyclerView) search.findViewById(R.id.rv_search_list), "Lily"));
        assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("USER_ID"));
    }

    /** Picking by name: in the competition's clip picker the user searches a name, takes the suggestion and ticks the clip found. */
    @Test
    public void pickAClipBySearchingItsName() {
        CompetitionVideoSelectMainActivity picker = open(CompetitionVideoSelectMainActivity.class);
        tap(picker.findViewById(R.id.layout_search));
        ((EditText) picker.findViewById(R.id.search_edit)).setText("lion");
        settle();
        press(picker.findViewById(R.id.search_suggest_listview), "狮子王片段 Lion cub");
        RecyclerView found = picker.findViewById(R.id.search_result_recycler);
        assertEquals(1, found.getAdapter().getItemCount());
        tap(rowOf(found, 0).findViewById(R.id.cb_select));

        assertEquals("1", TaskSelectVideoUtil.videoList.get(0).getVideoId());
    }

    /** An album shows its intro and its clips; a clip opens its page. */
    @Test
    public void albumDetailListsItsClips() {
        SpecialVideoActivity album = open(SpecialVideoActivity.class, SpecialVideoActivity.createIntent(RuntimeEnvironment.getApplication(), "1"));
        String shown = texts(album);
        assertTrue(shown, shown.contains("日常英语 Everyday English") && shown.contains("专辑简介：生活场景对白 Dialogues from daily life"));
        tap(row(album.gridRecyclerView, "咖啡店点单 Ordering coffee"));
        assertEquals("2", shadowOf(album).getNextStartedActivity().getStringExtra("video_id"));
    }

    /** From a clip's "本篇排行" the user sees the dubs of that clip and opens one. */
    @Test
    public void dubsOfOneClip() {
        VideoDetailActivity clip = open(VideoDetailActivity.class, VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "1"));
        tap(clip.findViewById(R.id.rank_title_text));
        UserShowTimeActivity dubs = (UserShowTimeActivity) next(clip);
        String shown = texts(dubs);
        assertTrue(shown, shown.contains("本篇排行") && shown.contains("小明 Ming"));
        press(dubs.getWindow().getDecorView(), "小明 Ming");
        assertEquals("1", shadowOf(dubs).getNextStartedActivity().getStringExtra("DUB_ID"));
    }
}
