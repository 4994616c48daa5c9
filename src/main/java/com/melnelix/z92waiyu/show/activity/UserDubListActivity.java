/*
 * Shows a three-tab pager of dub lists (latest, friends, duet square) and a floating
 * planet-entrance view that links to MeetPlanetMainActivity. The starting tab comes from the
 * "toPosition" extra, which initData reads before initView builds the pager and jumps to it. The
 * friends tab needs a logged-in user: without a user id, selecting it sends the pager back to the
 * first tab and shows a login popup. The duet-square fragment reports back through
 * onVisibilityChange, which first creates the planet entrance and then shows or hides it.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.show.fragment.UserDubAssignListFragment;
import com.melnelix.z92waiyu.show.fragment.UserFansDubListFragment;
import com.melnelix.z92waiyu.show.fragment.UserNewDubBaseFragment;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.MeetPlanetEntranceView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

public class UserDubListActivity extends BaseWhiteStatusActivity implements View.OnClickListener, UserDubAssignListFragment.ParentCallback {
    public ViewPager viewPager;
    public XTabLayout tabLayout;
    /**
     * Pages in tab order; the index of each fragment matches its title in setupViewPager.
     */
    public ArrayList<Fragment> fragments;
    /**
     * Stays 0 unless the launching intent carries "toPosition".
     */
    public int initialPosition; // 跳转到的初始位置
    /**
     * Null until onVisibilityChange receives 0; the show and hide branches do nothing before then.
     */
    public MeetPlanetEntranceView planetEntrance;

    /**
     * The position is the tab index to open first: 0 latest, 1 friends, 2 duet square.
     */
    public static Intent newIntent(Context context, int position) {
        Intent intent = new Intent(context, UserDubListActivity.class);
        intent.putExtra("toPosition", position);
        return intent;
    }

    // 实现回调接口方法，控制星球入口视图的添加/显示/隐藏
    @Override
    public void onVisibilityChange(int visibility) {
        // 0 creates the view, 1 shows it and resumes its animation, 2 hides it and pauses the
        // animation; any other value is ignored.
        switch (visibility) {
            case 0:
                addPlanetEntrance();
                break;
            case 1:
                // 显示视图
                if (planetEntrance != null) {
                    planetEntrance.setVisibility(View.VISIBLE);
                    planetEntrance.resumeAnim();
                }
                break;
            case 2:
                // 隐藏视图
                if (planetEntrance != null) {
                    planetEntrance.setVisibility(View.GONE);
                    planetEntrance.pauseAnim();
                }
                break;
        }
    }

    /**
     * 添加星球入口视图到根布局
     */
    public final void addPlanetEntrance() {
        // The null check makes this run once, so repeated 0 callbacks never add a second view to
        // fl_root.
        if (planetEntrance == null) {
            planetEntrance = new MeetPlanetEntranceView(this);
            FrameLayout frameLayout = findViewById(R.id.fl_root);
            frameLayout.addView(planetEntrance);
            planetEntrance.startAnim();
            // Tapping the entrance opens the planet screen through startMeetPlanet.
            planetEntrance.setListenerCallback(()->{
                startMeetPlanet();
            });
        }
    }

    /**
     * Needs viewPager and tabLayout already looked up and initialPosition already read, so it must
     * run after initData and after the findViewById calls in initView.
     */
    public final void setupViewPager() {
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("最新");
        titles.add("好友");
        titles.add("合配广场");
        fragments.add(new UserNewDubBaseFragment());
        fragments.add(UserFansDubListFragment.newInstance());
        fragments.add(UserDubAssignListFragment.newInstance());

        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // With a limit of 3, all three fragments stay alive when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Runs before setListener registers the tab listener.
        viewPager.setCurrentItem(initialPosition); // 跳转到指定项
    }

    @Override
    public void initView() {
        RelativeLayout rlTitleBack = (RelativeLayout) findViewById(R.id.back_rl);
        tabLayout =findViewById(R.id.tab_me_show);
        viewPager = findViewById(R.id.vp_my_show);
        findViewById(R.id.yy_search_iv).setOnClickListener(this);
        rlTitleBack.setOnClickListener(this);
        setupViewPager();
        setListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_rl:
                finish();
                break;
            case R.id.yy_search_iv:
                startActivity(SearchVideoActivity.newIntent(this, 0));
                break;
            default:
                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_show;
    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void initData() {
        // A missing extra falls back to 0.
        initialPosition = getIntent().getIntExtra("toPosition", 0); // 默认显示第一个Fragment
    }

    public final void setListener() {
        // Positions 0 and 2 move the pager directly; position 1 first checks the stored user id.
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    // 未登录时退回第一页并弹出登录窗口
                    if(TextUtils.isEmpty(SettingUtil.getUserInfo(UserDubListActivity.this).getUserid())){
                        viewPager.setCurrentItem(0);
                        tabLayout.getTabAt(0).select();
                        LoginPopupWindow pop = new LoginPopupWindow(UserDubListActivity.this);
                        pop.show(viewPager);
                    }else{
                        viewPager.setCurrentItem(1);
                    }
                } else if (tab.getPosition() == 0) {
                    viewPager.setCurrentItem(0);
                }else if(tab.getPosition() == 2){
                    viewPager.setCurrentItem(2);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                tab.getPosition();
            }


        });
    }

    private void startMeetPlanet() {
        MeetPlanetMainActivity.launch(this);
    }
}
