/*
 * Robolectric tests that drive the personal centre and the profile editor, then check both the
 * screens and the stub server's data. Each test signs in with login(), or stays a guest, then
 * opens screens, taps views and reads widgets. me() reads the signed-in user's row from the store,
 * so server-side changes show up there directly. openMeTab, latestPopup and pickPicture keep
 * shared UI steps in one place; pickPicture answers an image-picker request the screen has just
 * started, so it must follow the tap that opens the picker.
 */
package com.melnelix.z92waiyu.personalCenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.fragment.PersonalCenterFragment;
import com.melnelix.z92waiyu.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.z92waiyu.personalCenter.activity.ModifyUserNameActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.z92waiyu.setting.activity.SettingListActivity;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTestCase {

    /**
     * The signed-in user opens the "me" tab, sees name, number and points, and reaches the
     * level page, the points page and the settings from it.
     */
    @Test
    public void personalCentreShowsAccountAndLeadsOn() {
        login();
        IndexActivity home = openMeTab();
        PersonalCenterFragment me = home.homepageFragment.personalCenterFragment;
        assertEquals("Demo", me.userNameText.getText().toString());
        assertEquals("4", me.userNoText.getText().toString());
        // No points are credited in this test, so the balance shown is "0".
        assertEquals("0", me.integralText.getText().toString());

        // startedBy takes the next started intent off the activity's queue, so each check sees
        // only the screen started by the click just before it.
        rowOf(me.funcRecyclerView, 0).performClick();
        assertEquals(LevelPrivilegesActivity.class.getName(), startedBy(home));
        me.integralLayout.performClick();
        assertEquals(MyIntegralActivity.class.getName(), startedBy(home));
        home.findViewById(R.id.fl_setting).performClick();
        assertEquals(SettingListActivity.class.getName(), startedBy(home));
        home.findViewById(R.id.level_promotion_pic).performClick();
        assertEquals(HowToUpLevelActivity.class.getName(), startedBy(home));
    }

    /**
     * A guest sees the login entries and is asked to log in instead of reaching a personal page;
     * with the VIP sale switched off, only a VIP sees the membership row.
     */
    @Test
    public void personalCentreFollowsAccountState() {
        // No login() has run yet, so the tab is built for a guest.
        IndexActivity guestHome = openMeTab();
        PersonalCenterFragment guest = guestHome.homepageFragment.personalCenterFragment;
        assertEquals(View.VISIBLE, guest.noLoginLayout.getVisibility());
        // For a guest the first function row starts no screen; the test expects a popup window to
        // show instead.
        rowOf(guest.funcRecyclerView, 0).performClick();
        assertNull(shadowOf(guestHome).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        login();
        IndexActivity home = openMeTab();
        assertEquals(View.GONE, home.homepageFragment.personalCenterFragment.vipRenewLayout.getVisibility());
        // After the user is made a VIP, login() runs again before the tab is reopened, and the new
        // screen shows the membership row.
        makeVip();
        login();
        IndexActivity vipHome = openMeTab();
        assertEquals(View.VISIBLE, vipHome.homepageFragment.personalCenterFragment.vipRenewLayout.getVisibility());
        assertEquals("您已开通VIP", vipHome.homepageFragment.personalCenterFragment.vipRenewText.getText().toString());
    }

    /** The user changes signature, sex and name on the profile page; the server keeps them. */
    @Test
    public void editProfileSavesSignatureSexAndName() {
        login();
        UserInformationCenterActivity profile = open(UserInformationCenterActivity.class);
        profile.findViewById(R.id.index_signature_layout).performClick();
        // The signature editor is a popup window, so its views are found through the content view
        // of the latest popup.
        View popup = latestPopup();
        ((EditText) popup.findViewById(R.id.contentInputView)).setText("每天配一段 A dub a day");
        popup.findViewById(R.id.confirmText).performClick();
        // settle() lets the save request finish before the page text and the server row are
        // checked.
        settle();
        assertTrue(texts(profile).contains("每天配一段 A dub a day"));
        assertEquals("每天配一段 A dub a day", me().get("signature"));

        profile.findViewById(R.id.index_sex_layout).performClick();
        tapText(latestPopup(), "男");
        // The server stores the sex field as the string "0" for "男".
        assertEquals("0", me().get("sex"));
        assertTrue(texts(profile).contains("男"));

        profile.findViewById(R.id.index_name_layout).performClick();
        Activity rename = next(profile);
        assertEquals(ModifyUserNameActivity.class, rename.getClass());
        ((EditText) rename.findViewById(R.id.etUserName)).setText("Demo Dubber");
        rename.findViewById(R.id.tvSubmit).performClick();
        settle();
        assertEquals("Demo Dubber", me().get("userName"));
        // The new name must reach both the server row and the user info the app keeps locally.
        assertEquals("Demo Dubber", SettingUtil.getUserInfo(rename).getUsername());
    }

    /** The user picks a new avatar and a background picture, then restores the default background; the server keeps each. */
    @Test
    public void changeAvatarAndBackground() throws Exception {
        login();
        UserInformationCenterActivity profile = open(UserInformationCenterActivity.class);
        tap(profile.portraitView);
        // Changing the avatar starts the picker for a result; pickPicture then feeds it the
        // answer.
        tap(latestPopup().findViewById(R.id.tv_exchange_portrait));
        pickPicture(profile);
        assertEquals("头像图片上传成功！", ShadowToast.getTextOfLatestToast());
        tap(profile.albumLayout);
        press(latestPopup(), "手机相册");
        pickPicture(profile);
        assertEquals("背景图片上传成功！", ShadowToast.getTextOfLatestToast());
        UserInfo user = SettingUtil.getUserInfo(profile);
        // The server's stored path and the locally kept user info must agree for both the avatar
        // and the background.
        assertEquals(me().get("headPicture"), user.getPortrait());
        assertEquals(me().get("bgImage"), user.getBgImage());
        assertTrue(user.getPortrait().startsWith("/media/") && user.getBgImage().startsWith("/media/"));

        tap(profile.albumLayout);
        press(latestPopup(), "恢复默认背景");
        press(topDialog(), "确认");
        assertEquals("已恢复为默认背景图!", ShadowToast.getTextOfLatestToast());
        // Restoring the default removes bgImage on the server (null), while the locally kept value
        // becomes an empty string.
        assertNull(me().get("bgImage"));
        assertEquals("", SettingUtil.getUserInfo(profile).getBgImage());
    }

    /** The picker that screen started answers with one picture. */
    private static void pickPicture(Activity screen) throws Exception {
        ImageItem picture = new ImageItem();
        // A real 20×10 PNG is written into the cache directory, so the upload has an image file to
        // read.
        picture.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png").getPath();
        try (FileOutputStream out = new FileOutputStream(picture.path)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes to the intent of the activity most recently started for a result, with
        // request code 1004 and the picked items under "extra_result_items". If no such request is
        // pending, getNextStartedActivityForResult has nothing to return and this line fails.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(picture))));
        // settle() lets the upload and its toast finish before the caller asserts.
        settle();
    }

    private static IndexActivity openMeTab() {
        IndexActivity home = open(IndexActivity.class);
        // Tapping the homepage tab shows the personal centre; settle() lets the fragment finish
        // loading before its fields are read.
        home.findViewById(R.id.homepage).performClick();
        settle();
        return home;
    }

    private static String startedBy(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static View latestPopup() {
        // Popups are tracked by the application, not the activity, so the most recent one is taken
        // from there.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static Map<String, Object> me() {
        // Index 3 of the "users" rows is the signed-in demo user; the map is live, so later reads
        // see what the server wrote.
        return StubServer.store().rows("users").get(3);
    }
}
