/*
 * Robolectric tests that drive the post feed on the Show tab and the screens reached from it,
 * clicking real views and checking text, toasts, dialogs and the rows kept by StubServer. Most
 * tests sign in and reach a post through openFeed, row and openDetail. openFeed starts the home
 * activity and switches its show pager to page 1. row scrolls the feed to a post found by author
 * name and returns its bound holder. openDetail clicks that row and returns the detail activity it
 * starts. Several tests seed or edit StubServer rows before opening any screen, so the screens
 * load that data.
 */
package com.melnelix.z92waiyu.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.dynamic.activity.DynamicCollectActivity;
import com.melnelix.z92waiyu.dynamic.activity.DynamicDetailActivity;
import com.melnelix.z92waiyu.dynamic.activity.DynamicLabelActivity;
import com.melnelix.z92waiyu.dynamic.activity.DynamicPublicActivity;
import com.melnelix.z92waiyu.dynamic.activity.DynamicReportActivity;
import com.melnelix.z92waiyu.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.z92waiyu.fragment.DynamicFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedJobsTest extends AppTestCase {

    /** On the Show tab's feed page the user praises a post and hides its author's posts. */
    @Test
    public void feedPraisesAndHidesAUser() {
        login();
        DynamicFragment feed = openFeed();
        DynamicRcvAdapter.ContentViewHolder lily = row(feed, "Lily");
        // Before praising, the count view is blank rather than "0"; a single praise must turn it
        // into "1".
        assertEquals("", lily.praiseCountView.getText().toString());

        lily.praiseCountView.performClick();
        settle();
        assertEquals("1", row(feed, "Lily").praiseCountView.getText().toString());
        // lastNotice(2) is also passed as the assertion message, so a failure prints the notice
        // that came instead of the praise text.
        assertTrue(lastNotice(2), lastNotice(2).contains("赞了你的动态"));

        // Blocking takes three steps: the row's reply button opens a popup, its block entry opens
        // a confirm dialog, and that dialog's right button confirms.
        row(feed, "Lily").replyButton.performClick();
        popup().findViewById(R.id.block_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        // The check covers both the adapter's item count and all rendered text, so no row by Lily
        // may remain anywhere in the list.
        assertEquals(2, feed.adapter.getItemCount());
        assertFalse(texts(feed.recyclerView).contains("Lily"));
    }

    /** The user opens a post from the feed, comments on it, follows its author and deletes the comment. */
    @Test
    public void postDetailCommentsFollowsAndDeletesComment() {
        login();
        DynamicDetailActivity detail = openDetail("Lily");
        assertTrue(texts(detail).contains("每天学一句日语"));

        // The comment entry opens a dialog; its EditText and send button are looked up on the
        // latest shown dialog.
        detail.findViewById(R.id.fl_comment_entry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("加油 Keep going");
        dialog.findViewById(R.id.tv_send).performClick();
        settle();
        assertEquals("评论成功~", ShadowToast.getTextOfLatestToast());
        // The title carries the comment count in parentheses: 1 after this comment, and back to 0
        // once it is deleted below.
        assertEquals("评论 (1)", detail.commentTitle.getText().toString());
        assertTrue(lastNotice(2), lastNotice(2).contains("\"content\":\"加油 Keep going\""));

        detail.followButton.performClick();
        settle();
        assertEquals("已关注", detail.followButton.getText().toString());

        // The new comment is expected at the last adapter position, itemCount - 1.
        // findViewHolderForAdapterPosition gives null if that position is not laid out, and the
        // long click would then fail.
        RecyclerView.ViewHolder comment = detail.mainRecycler.findViewHolderForAdapterPosition(detail.mainRecycler.getAdapter().getItemCount() - 1);
        comment.itemView.performLongClick();
        popup().findViewById(R.id.tv_delete).performClick();
        settle();
        assertEquals("删除评论成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("评论 (0)", detail.commentTitle.getText().toString());
    }

    /** From a post's menu the user reports it: picks a reason, confirms, and is told it is under review. */
    @Test
    public void reportAPost() {
        login();
        DynamicDetailActivity detail = openDetail("Lily");
        // The title bar's right button opens the post's menu popup. press picks an entry by its
        // text, and next returns the report activity that entry starts.
        tap(detail.findViewById(R.id.fl_title_right));
        press(popup(), "举报");
        DynamicReportActivity report = (DynamicReportActivity) next(detail);

        // One ticked reason is enough here; reportNeedsAReason covers submitting with none.
        report.optionItem2.performClick();
        report.submitButton.performClick();
        // Submitting asks for confirmation first, and only the dialog's right button sends the
        // report; a new dialog then holds the result text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已提交审核"));
    }

    /** The user long-presses someone's comment under a post and reports it; the report names the comment. */
    @Test
    public void reportAComment() {
        login();
        DynamicDetailActivity detail = openDetail("小明 Ming");
        // The comment row is found by its text inside the detail recycler, and a long press opens
        // its popup menu.
        row(detail.mainRecycler, "好厉害 Amazing").performLongClick();
        press(popup(), "举报");
        DynamicReportActivity report = (DynamicReportActivity) next(detail);
        report.optionItem1.performClick();
        report.submitButton.performClick();
        tap(topDialog().findViewById(R.id.btn_right));
        assertTrue(texts(topDialog()).contains("已提交审核"));
        // The first stored report must name the comment rather than the post: kind
        // "dynamicComment" and id 1, the comment long-pressed above.
        Map<String, Object> filed = StubServer.store().rows("reports").get(0);
        assertEquals("dynamicComment", filed.get("kind"));
        assertEquals(1, filed.get("commentId"));
    }

    /** A post shows its 20 newest comments; pulled up at the end, the list brings the older ones. */
    @Test
    public void olderCommentsOnPullUp() {
        // Adds comments 2 to 22, 21 in all, to post 1, each by user 3 and stamped with the current
        // time. As a result, the newest 20 shown first cannot include "好厉害 Amazing".
        for (int i = 2; i <= 22; i++) {
            StubServer.store().rows("dynamicComments").add(new HashMap<>(Map.of("commentId", i, "dynamicId", 1, "createId", 3,
                    "content", "第" + i + "条 No. " + i, "createTime", System.currentTimeMillis())));
        }
        DynamicDetailActivity detail = openDetail("小明 Ming");
        assertFalse(rows(detail.mainRecycler).contains("好厉害 Amazing"));
        // Pull-up loading is tried only after scrolling to the last item, as a user would reach
        // the list's end.
        detail.mainRecycler.scrollToPosition(detail.mainRecycler.getAdapter().getItemCount() - 1);
        settle();
        swipeUp(detail.refreshLayout);
        String comments = rows(detail.mainRecycler);
        // After one pull-up, both the oldest added comment, No. 2, and the seeded one must be
        // present, which shows the next page was appended.
        assertTrue(comments, comments.contains("第2条 No. 2\n") && comments.contains("好厉害 Amazing"));
    }

    /** After older comments were pulled up, the user comments; pulled up again, the list goes on from page 2. */
    @Test
    public void pullUpAfterCommentingGoesOnFromPageTwo() {
        // Comments 2 to 45 add 44 rows to post 1, more than two pages of 20, so a further page
        // still exists after the first pull-up and the new comment.
        for (int i = 2; i <= 45; i++) {
            StubServer.store().rows("dynamicComments").add(new HashMap<>(Map.of("commentId", i, "dynamicId", 1, "createId", 3,
                    "content", "第" + i + "条 No. " + i, "createTime", System.currentTimeMillis())));
        }
        login();
        DynamicDetailActivity detail = openDetail("小明 Ming");
        detail.mainRecycler.scrollToPosition(detail.mainRecycler.getAdapter().getItemCount() - 1);
        settle();
        swipeUp(detail.refreshLayout);
        detail.findViewById(R.id.fl_comment_entry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("加油 Keep going");
        dialog.findViewById(R.id.tv_send).performClick();
        settle();
        // The second pull-up must go on from where the first one ended, and the test expects
        // comment No. 26 to arrive with it.
        detail.mainRecycler.scrollToPosition(detail.mainRecycler.getAdapter().getItemCount() - 1);
        settle();
        swipeUp(detail.refreshLayout);
        assertTrue(rows(detail.mainRecycler).contains("第26条 No. 26\n"));
    }

    /** Comments for followers only: following the author opens the comment box. */
    @Test
    public void followingTheAuthorOpensFollowersOnlyComments() {
        // commentPermit 2 on the stored post keyed 2 makes its comments followers-only before the
        // page loads it.
        StubServer.store().byKey("dynamics", 2).put("commentPermit", 2);
        login();
        DynamicDetailActivity detail = openDetail("Lily");
        tap(detail.followButton);
        assertEquals("已关注", detail.followButton.getText().toString());
        detail.findViewById(R.id.fl_comment_entry).performClick();
        // An enabled EditText in the comment dialog shows that following lifted the restriction.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et).isEnabled());
    }

    /** No reason: submitting a report with no reason ticked asks for one and sends nothing. */
    @Test
    public void reportNeedsAReason() {
        login();
        // The report screen is started directly with reportId "2", since only the empty submission
        // matters here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicReportActivity.class).putExtra("reportId", "2");
        DynamicReportActivity report = open(DynamicReportActivity.class, intent);
        tap(report.submitButton);
        assertEquals("请先选择举报内容，可多选~", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no report row may have reached the stub server.
        assertTrue(StubServer.store().rows("reports").isEmpty());
    }

    /** Deleting: the author deletes their own post from its menu; the page closes and the feed drops it. */
    @Test
    public void authorDeletesTheirPost() {
        // createId 4 is the id the course tests give the demo user, so the second stored post
        // becomes the signed-in user's own and its menu offers deletion.
        StubServer.store().rows("dynamics").get(1).put("createId", 4);
        login();
        DynamicFragment feed = openFeed();
        row(feed, "Demo").itemView.performClick();
        DynamicDetailActivity detail = (DynamicDetailActivity) next(feed.getActivity());
        tap(detail.findViewById(R.id.fl_title_right));
        press(popup(), "删除");
        tap(topDialog().findViewById(R.id.btn_right));
        assertEquals("图文动态删除成功!", ShadowToast.getTextOfLatestToast());
        // Deleting finishes the detail screen, shrinks the feed still open behind it, and removes
        // the server row under key 2.
        assertTrue(detail.isFinishing());
        assertEquals(2, feed.adapter.getItemCount());
        assertNull(StubServer.store().byKey("dynamics", 2));
    }

    /** Tapping a post's label opens the posts of that label. */
    @Test
    public void labelListsItsPosts() {
        login();
        DynamicFragment feed = openFeed();
        TextView label = row(feed, "Lily").labelView;
        ((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class)[0].onClick(label);
        Activity labelPage = next(feed.getActivity());
        assertTrue(labelPage instanceof DynamicLabelActivity);
        assertTrue(texts(labelPage).contains("每天学一句日语"));
        // The label page must filter: a post under another label must not appear.
        assertFalse(texts(labelPage).contains("狮子王"));
    }

    /** A post collected from its menu is listed among the collected posts (a screen nothing starts, opened directly). */
    @Test
    public void collectedPostIsListed() {
        login();
        DynamicDetailActivity detail = openDetail("Lily");
        tap(detail.findViewById(R.id.fl_title_right));
        // Collecting only shows a toast, so the collected list is opened on its own to check the
        // stored result.
        press(popup(), "收录");
        assertEquals("收录成功", ShadowToast.getTextOfLatestToast());

        DynamicCollectActivity collected = open(DynamicCollectActivity.class);
        assertTrue(texts(collected).contains("每天学一句日语"));
    }

    /** Publishing posts is switched off: the publish screen (nothing starts it) says so and closes. */
    @Test
    public void publishScreenSaysPostsAreOffline() {
        login();
        DynamicPublicActivity publish = open(DynamicPublicActivity.class);
        assertEquals("动态功能已下线！", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
    }

    /**
     * Goes through the feed as a user would, so the detail screen gets whatever extras the row
     * click puts in its intent.
     */
    private static DynamicDetailActivity openDetail(String author) {
        DynamicFragment feed = openFeed();
        row(feed, author).itemView.performClick();
        return (DynamicDetailActivity) next(feed.getActivity());
    }

    private static DynamicFragment openFeed() {
        IndexActivity index = open(IndexActivity.class);
        // Page 1 of the show pager holds the feed; settle follows so the child fragment exists
        // before the fragment manager is searched.
        index.showFragment.selectPage(1);
        settle();
        for (Fragment f : index.showFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof DynamicFragment) return (DynamicFragment) f;
        }
        // Throws an AssertionError rather than returning null, so a missing feed fails at once
        // with a clear message.
        throw new AssertionError("no feed page");
    }

    /** The row of the post by userName, scrolled into view. */
    private static DynamicRcvAdapter.ContentViewHolder row(DynamicFragment feed, String userName) {
        // Searches the adapter's data rather than the views, because rows off screen have no
        // holder yet; each item is read as a map keyed by "userName".
        for (int i = 0; i < feed.adapter.data.size(); i++) {
            if (userName.equals(((Map<?, ?>) feed.adapter.data.get(i)).get("userName"))) {
                // Scrolling and settling first lets RecyclerView bind the row, since
                // findViewHolderForAdapterPosition returns null for positions that are not laid
                // out.
                feed.recyclerView.scrollToPosition(i);
                settle();
                return (DynamicRcvAdapter.ContentViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        // The message lists all loaded data, showing which authors the feed did hold.
        throw new AssertionError("no post by " + userName + " in " + feed.adapter.data);
    }
}
