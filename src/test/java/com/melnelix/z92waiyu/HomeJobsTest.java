package com.melnelix.z92waiyu;

import com.melnelix.z92waiyu.elective.model.Notice;
import com.melnelix.z92waiyu.utils.GlobalName;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.MarqueeTextView;
import com.melnelix.z92waiyu.welcome.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTestCase {

    /** Home opens on the Show tab; each bottom tab shows its page; back twice leaves the app. */
    @Test
    public void tabsSwitchPagesAndDoubleBackExits() {
        IndexActivity home = open(IndexActivity.class);
        assertTrue(home.showFragment.isVisible());

        home.findViewById(R.id.elective).performClick();
        settle();
        assertTrue(home.electiveFragment.isVisible());
        assertTrue(home.showFragment.isHidden());
        home.findViewById(R.id.discover).performClick();
        settle();
        assertTrue(home.discoverFragment.isVisible());
        home.findViewById(R.id.homepage).performClick();
        settle();
        assertTrue(home.homepageFragment.isVisible());
        assertTrue(home.electiveFragment.isHidden() && home.discoverFragment.isHidden());
        home.findViewById(R.id.show).performClick();
        settle();
        assertTrue(home.showFragment.isVisible() && home.homepageFragment.isHidden());

        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** With the app's own version on the server, the start offers no update; with a newer one, home offers it after the start. */
    @Test
    public void newerVersionIsOfferedAfterTheStart() {
        Map<String, Object> update = StubServer.store().rows("appUpdates").get(0);
        update.put("downloadurl", "https://app.example/media/app/z92.apk");
        update.put("appContent", "新版本上线 A new version");
        SPUtils.getInstance().put("userAgreementIsShow", true);
        SettingUtil.setFirstOpen(RuntimeEnvironment.getApplication(), 1);
        WelcomeActivity same = open(WelcomeActivity.class);
        assertTrue(waitFor(() -> shadowOf(same).peekNextStartedActivity() != null));
        assertTrue(next(same) instanceof IndexActivity);
        assertFalse(GlobalName.isUpdate);

        update.put("version", 2);
        WelcomeActivity welcome = open(WelcomeActivity.class);
        assertTrue(waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null));
        assertTrue(next(welcome) instanceof IndexActivity);
        assertTrue(texts(topDialog()).contains("新版本上线 A new version"));
        GlobalName.isUpdate = false;
    }

    /** Other screens open home on a named tab (the personal centre after paying, the courses from my courses). */
    @Test
    public void opensOnTheNamedTab() {
        IndexActivity home = open(IndexActivity.class, IndexActivity.newIntent(RuntimeEnvironment.getApplication(), "PersonalCenterFragment", false));
        assertTrue(home.homepageFragment.isVisible());
        assertNull(home.showFragment);
        IndexActivity courses = open(IndexActivity.class, IndexActivity.newIntent(RuntimeEnvironment.getApplication(), "ElectiveFragment", false));
        assertTrue(courses.electiveFragment != null && courses.electiveFragment.isVisible());
    }

    /** The course notice bar, released and then given new notices, shows them in its only layout. */
    @Test
    public void courseNoticesShowAgainAfterRelease() {
        IndexActivity courses = open(IndexActivity.class, IndexActivity.newIntent(RuntimeEnvironment.getApplication(), "ElectiveFragment", false));
        MarqueeTextView notices = courses.findViewById(R.id.notice_mtv);
        notices.releaseResources();
        notices.setTextArrays(Collections.singletonList(new Notice("课程更新 Courses updated", "/media/notice/new.png", "course", 1)));
        assertEquals(1, notices.getChildCount());
        assertEquals("课程更新 Courses updated\n", texts(notices.getChildAt(0)));
    }

    /** A signed-in user's recommend privileges follow the level answer: only those his level (10) reaches are on. */
    @Test
    public void levelAnswerSetsRecommendPrivileges() {
        login();
        StubServer.store().rows("users").get(3).put("userLevel", 10);
        open(IndexActivity.class);

        assertTrue(waitFor(() -> (Boolean) SPUtils.getParam(RuntimeEnvironment.getApplication(), "canDubRecommend", false)));
        assertFalse((Boolean) SPUtils.getParam(RuntimeEnvironment.getApplication(), "canSuperiorRecommend", true));
    }

    /** Nothing starts the developers' test screen, so it is opened directly: its volume button takes the typed volume, and an empty field, without a crash. */
    @Test
    public void testScreenVolumeButton() {
        TestActivity test = open(TestActivity.class);
        tap(test.findViewById(R.id.btn_vol));
        test.volumeInput.setText("0.5");
        tap(test.findViewById(R.id.btn_vol));
        assertFalse(test.isFinishing());
    }
}
