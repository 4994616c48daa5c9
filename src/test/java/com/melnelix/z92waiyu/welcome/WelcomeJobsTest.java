package com.melnelix.z92waiyu.welcome;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.Html5Activity2;
import com.melnelix.z92waiyu.elective.activity.CourseListActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.LoginActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.welcome.activity.GuideActivity;
import com.melnelix.z92waiyu.welcome.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeJobsTest extends AppTestCase {

    /**
     * The start: a new user opens the app, agrees to the terms in the first-run dialog, goes
     * through the guide and skips login to the home screen, whose first tab shows the server's dubs.
     */
    @Test
    public void firstLaunchLeadsThroughAgreementAndGuideToHome() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        View dialog = welcome.userAgreementDialog.getView();
        assertTrue(texts(dialog).contains("温馨提示"));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        dialog.findViewById(R.id.tv_ok).performClick();
        settle();
        assertTrue(SPUtils.getInstance().getBoolean("userAgreementIsShow", false));

        GuideActivity guide = (GuideActivity) next(welcome);
        swipeToLastPage(guide);
        guide.findViewById(R.id.login_fragment_skip).performClick();
        IndexActivity home = (IndexActivity) next(guide);
        assertTrue(guide.isFinishing());
        assertTrue(home.showFragment.isVisible());
        assertTrue(waitFor(() -> texts(home).contains("你好 Ni hao")));
    }

    /** A returning user sees the splash advert count down ("N 跳过广告"), then the home screen. */
    @Test
    public void returningLaunchShowsAdvertCountdownThenHome() {
        WelcomeActivity welcome = openAsReturningUser();
        assertTrue(welcome.skipButton.getText().toString().matches("\\d 跳过广告"));

        assertTrue(waitFor(() -> started(welcome, IndexActivity.class)));
    }

    /** Tapping the splash advert opens the advertised link, which leads home when left. */
    @Test
    public void tappingAdvertOpensItsLink() {
        WelcomeActivity welcome = openAsReturningUser();
        tap(welcome.adClickView);

        Intent link = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Html5Activity2.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getExtras().toString().contains("/agreement/service.html"));
        assertTrue(link.getBooleanExtra("backToIndex", false));
    }

    /** An app advert downloads the app and hands it to the installer as a content URI. */
    @Test
    public void appAdvertDownloadsAndInstalls() {
        StubServer.store().rows("startAdverts").get(0).putAll(Map.of("clickType", 1, "androidAppId", "com.example.game",
                "resourceName", "Game", "link", "https://app.example/media/app/game.apk"));
        // as at a start: the app's folder, and the roots the FileProvider serves, lie in this run's external files folder
        GlobalUtil.APP_PATH = GeneralUtils.getDefaultStorageDirectory() + "/92waiyu/";
        GlobalUtil.setValues();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        WelcomeActivity welcome = openAsReturningUser();
        tap(welcome.adClickView);
        runServices();
        assertTrue(waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null));
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    /** A page advert opens its page, and the home screen follows when the user comes back. */
    @Test
    public void pageAdvertOpensPageAndHomeFollowsOnReturn() {
        Map<String, Object> advert = StubServer.store().rows("startAdverts").get(0);
        advert.put("clickType", 2);
        advert.put("pageName", "courseList");
        advert.put("pageValue", "1");
        WelcomeActivity welcome = openAsReturningUser();
        ReflectionHelpers.setStaticField(GlobalUtil.class, "lastClickTime", 0L);
        welcome.adClickView.performClick();
        welcome.onPause();
        settle();
        assertEquals(CourseListActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        welcome.onResume();
        assertEquals(IndexActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without an advert image the splash does not wait for the countdown: home comes at once. */
    @Test
    public void noAdvertImageGoesStraightHome() {
        StubServer.store().rows("startAdverts").get(0).put("images", List.of());
        WelcomeActivity welcome = openAsReturningUser();
        assertEquals(View.GONE, welcome.adContainer.getVisibility());
        assertTrue(started(welcome, IndexActivity.class));
    }

    /** Two quick taps on the advert's skip button open the home screen once. */
    @Test
    public void skipTappedTwiceOpensHomeOnce() {
        WelcomeActivity welcome = openAsReturningUser();
        welcome.skipButton.performClick();
        welcome.skipButton.performClick();
        settle();
        assertTrue(started(welcome, IndexActivity.class));
        shadowOf(welcome).getNextStartedActivity();
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** The guide shows its pages one by one; on the last, login needs the agreement ticked. */
    @Test
    public void guideLoginNeedsAgreement() {
        GuideActivity guide = open(GuideActivity.class);
        assertTrue(texts(guide).contains("「25」种语言任你选"));
        swipeToLastPage(guide);
        // the carrier's one-click login answers "not available": its entry is hidden
        assertEquals(View.GONE, guide.findViewById(R.id.fragment_index_login_fast).getVisibility());

        guide.findViewById(R.id.fragment_index_login).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("勾选同意"));
        ((CheckBox) guide.findViewById(R.id.checkbox_agreement)).setChecked(true);
        guide.findViewById(R.id.fragment_index_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    private static void swipeToLastPage(GuideActivity guide) {
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            settle();
        }
    }

    /** Agreement accepted and this version (the manifest's 1) seen before: the splash with its advert. */
    private static WelcomeActivity openAsReturningUser() {
        SPUtils.getInstance().put("userAgreementIsShow", true);
        SettingUtil.setFirstOpen(RuntimeEnvironment.getApplication(), 1);
        WelcomeActivity welcome = open(WelcomeActivity.class);
        waitFor(() -> welcome.adContainer.getVisibility() == View.VISIBLE || welcome.navigated);
        return welcome;
    }

    private static boolean started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && type.getName().equals(intent.getComponent().getClassName());
    }
}
