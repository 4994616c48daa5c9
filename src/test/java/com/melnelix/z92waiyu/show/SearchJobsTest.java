package com.melnelix.z92waiyu.show;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.BaseVideoSearchActivity;
import com.melnelix.z92waiyu.show.activity.SearchVideoActivity;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.UserShowTimeActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends ShowTestCase {

    /**
     * J18: from the feed's search entry the user browses the material centre: picks the cartoon type
     * to find an album and opens it, then switches to the clips tab.
     */
    @Test
    public void materialCentreAlbumsAndClipsByFilter() {
        IndexActivity home = open(IndexActivity.class);
        feed(home).headerView.findViewById(R.id.tvSearch).performClick();
        BaseVideoSearchActivity centre = (BaseVideoSearchActivity) next(home);
        press(centre, "动画 Cartoon");
        showAll(centre.findViewById(R.id.recycler_view));
        tapRow(centre, "动画精选 Cartoon picks");
        assertEquals("2", shadowOf(centre).getNextStartedActivity().getStringExtra("SPECIAL_ID"));

        click(centre, R.id.iv_tab_video);
        System.out.println("PROBE>>" + texts(centre) + "<<PROBE");
        assertTrue(texts(centre).contains("告别 Farewell"));
    }

    /** J19: the user searches clips by a keyword and opens one, then searches users and opens one's page. */
    @Test
    public void keywordSearchOfClipsAndUsers() {
        SearchVideoActivity search = open(SearchVideoActivity.class, SearchVideoActivity.newIntent(RuntimeEnvironment.getApplication(), 0));
        EditText input = search.findViewById(R.id.search_input);
        input.setText("lion");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        android.view.View r = rowShowing(search, "狮子王片段 Lion cub");
        System.out.println("PROBE>>" + r + r.hasOnClickListeners() + texts(r) + "<<PROBE" + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        tapRow(search, "狮子王片段 Lion cub");
        System.out.println("PROBE2>>" + shadowOf(search).peekNextStartedActivity() + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("1", shadowOf(search).getNextStartedActivity().getStringExtra("video_id"));

        GridView types = search.findViewById(R.id.grid_types);
        types.performItemClick(types.getChildAt(2), 2, 2);
        input.setText("lily");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        System.out.println("PROBE3>>" + texts(search) + rowShowing(search, "Lily").getParent() + "<<PROBE3");
        tapRow(search, "Lily");
        assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("USER_ID"));
    }

    /** J20: an album shows its intro and its clips; a clip opens its page. */
    @Test
    public void albumDetailListsItsClips() {
        SpecialVideoActivity album = open(SpecialVideoActivity.class, SpecialVideoActivity.createIntent(RuntimeEnvironment.getApplication(), "1"));
        showAll(album.gridRecyclerView);
        String shown = texts(album);
        assertTrue(shown, shown.contains("日常英语 Everyday English") && shown.contains("专辑简介：生活场景对白 Dialogues from daily life"));
        tapRow(album, "咖啡店点单 Ordering coffee");
        assertEquals("2", shadowOf(album).getNextStartedActivity().getStringExtra("video_id"));
    }

    /** J21: from a clip's "本篇排行" the user sees the dubs of that clip and opens one. */
    @Test
    public void dubsOfOneClip() {
        VideoDetailActivity clip = open(VideoDetailActivity.class, VideoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "1"));
        click(clip, R.id.rank_title_text);
        UserShowTimeActivity dubs = (UserShowTimeActivity) next(clip);
        String shown = texts(dubs);
        assertTrue(shown, shown.contains("本篇排行") && shown.contains("小明 Ming"));
        tapRow(dubs, "小明 Ming");
        assertEquals("1", shadowOf(dubs).getNextStartedActivity().getStringExtra("DUB_ID"));
    }
}
