/*
 * Lists the user's fans, and optionally the users they follow, then either shares a prepared
 * message with the user tapped or returns that user to the caller. initData requires a login
 * token, otherwise it shows a toast and finishes; it then reads title, isShare and isNeedTwo from
 * the intent. setupTabs builds one or two UserFansOrFollowFragment pages. Each fragment reports a
 * tap through onUserSelected, which hands off to handleResult. startForResult leaves isShare false
 * so a result comes back, while startShare sets the share extras.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.show.fragment.UserFansOrFollowFragment;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 我的粉丝和我关注的人
 */
@SuppressLint("WrongConstant")
public class FansSelectActivity extends BaseWhiteStatusActivity implements
        UserFansOrFollowFragment.OnUserSelectListener {

    public XTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Holds this activity as the context passed to the messaging helpers.
     */
    public Context self;
    public String title;
    public boolean isShare;
    public boolean isNeedTwo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fans_select;
    }

    @Override
    public void initData() {

        // Returns before reading extras, so the fields keep their defaults while the activity
        // finishes.
        if (TextUtils.isEmpty(SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken())) {
            ToastUtil.showLong(this, "此操作请先登录!");
            finish();
            return;
        }
        loadIntentExtras();
        self = this;
    }

    public final void loadIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        isShare = intent.getBooleanExtra("isShare",false);
        isNeedTwo = intent.getBooleanExtra("isNeedTwo",false);
    }

    @Override
    public void initView() {

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        TextView tv_title = findViewById(R.id.tv_title_center);
        tv_title.setText(title);
    }

    @Override
    public void initContent() {
        setupTabs();
    }

    public final void setupTabs(){

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();

        titleList.add("我的粉丝");
        // The second argument is true for the fans page and false for the following page; isShare
        // is passed to both.
        fragmentList.add(UserFansOrFollowFragment.newInstance(isShare,true));

        if (isNeedTwo) {
            titleList.add("我关注的");
            fragmentList.add(UserFansOrFollowFragment.newInstance(isShare,false));
        }

        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(
                getSupportFragmentManager(),
                fragmentList, titleList
        );

        viewPager.setAdapter(adapter);
        // The limit equals the page count, 1 or 2, so every page stays loaded.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        // With one page, the tab layout is neither linked nor made visible, leaving only the fans
        // list.
        if (isNeedTwo) {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserSelected(final String targetUserId, final String userInfo) {
        //分享给选中的用户或返回选中的用户
        handleResult(targetUserId,userInfo);

    }

    public final void handleResult(String targetId, String userInfo) {
        // In share mode the jsonData extra must be non-empty, or a failure toast shows and the
        // screen closes. The music branch also forwards musicId to sendShareCallback, while the
        // other branch uses sendMessage.
        if (isShare) {
            Intent intent = getIntent();
            boolean isShareMusic = intent.getBooleanExtra("isShareMusic",false);
            if (isShareMusic) {
                String jsonData = intent.getStringExtra("jsonData");
                if (TextUtils.isEmpty(jsonData)) {
                    ToastUtil.show("分享失败!");
                    finish();
                    return;
                }
                String musicId = intent.getStringExtra("musicId");
                TIMSendMessageUtils.sendShareCallback(self, jsonData, false, targetId, musicId);
            } else {
                String jsonData = intent.getStringExtra("jsonData");
                if (TextUtils.isEmpty(jsonData)) {
                    ToastUtil.show("分享失败!");
                    finish();
                    return;
                }
                TIMSendMessageUtils.sendMessage(self,jsonData,false,targetId);
            }
        } else {
            // Result mode returns the tapped user's info string under the userInfo key with
            // RESULT_OK, then closes.
            Intent intent = new Intent();
            intent.putExtra("userInfo", userInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * @param title  标题
     * @param requestCode 请求码
     * @param isNeedTwo 是否需要 第二个tab
     * */

    public static void startForResult(Activity activity, String title , int requestCode, boolean isNeedTwo) {

        // isShare is not set, so the screen runs in result mode and replies to requestCode.
        Intent intent = new Intent(activity, FansSelectActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("isNeedTwo",isNeedTwo);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startShare(Context context, String targetId,
                                  boolean isAddCount, String jsonData, boolean isShareMusic, String musicId) {
        Intent intent = new Intent(context, FansSelectActivity.class);
        // The targetId argument becomes the title text and isAddCount becomes the share-mode flag.
        // isNeedTwo is left false, so only the fans page shows.
        intent.putExtra("title", targetId);
        intent.putExtra("isShare", isAddCount);
        intent.putExtra("isShareMusic", isShareMusic);
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("musicId", musicId);
        context.startActivity(intent);
    }
}
