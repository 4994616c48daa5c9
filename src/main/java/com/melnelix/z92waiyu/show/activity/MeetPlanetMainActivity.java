/*
 * Shows users on a rotating planet view, loads them from the server, and lets the user filter by
 * two criteria or refresh. loadData sends the unfiltered request. Its reply (what 1) fills the
 * planet and stores the option data that each filter popup is built from. The refresh button and
 * popup selections send a filtered request. Its reply (what 2) shrinks the planet, swaps in the
 * new data, then grows it back. Both requests reply through the shared handler, and the planet's
 * pause state is switched by lifecycle callbacks and by the shrink and grow animations.
 */
package com.melnelix.z92waiyu.show.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.MeetPlanetScreenPopupWind;

import adapter.UserListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import me.haowen.soulplanet.view.SoulPlanetsView;

import api.ApiResponse;

/**
 * 遇见星球
 */
public class MeetPlanetMainActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    public RelativeLayout backLayout;

    public TextView titleView;
    public TextView helpTextView;
    public SoulPlanetsView planetsView;
    public FrameLayout timberFilterLayout;
    public FrameLayout interestFilterLayout;
    public View refreshView;
    public LottieAnimationView loadingView;

    /**
     * Assigned only when the adapter is first created in showUsers; later lists go to
     * adapter.updateData, so openUserHomePage indexes into the list from that first non-empty
     * load.
     */
    public List<Map<String, Object>> userList;
    public UserListAdapter adapter;
    /**
     * Raw filter option data taken from the unfiltered reply and passed unchanged to the popup
     * constructors.
     */
    public Object timberCondition, interestCondition;
    public MeetPlanetScreenPopupWind timberPopup, interestPopup;
    /**
     * Current selections sent with filtered requests; null or empty means that criterion's key is
     * left out of the request.
     */
    public List<String> selectedTimbers;
    public List<String> selectedInterests;

    //播放lottie动画
    private void playComposition(LottieComposition composition) {
        // A null composition is ignored. Cancelling and seeking to frame 0 makes a repeated load
        // restart from the beginning instead of continuing a run already in progress.
        if (composition != null) {
            loadingView.cancelAnimation();
            loadingView.setComposition(composition);
            loadingView.setFrame(0);
            loadingView.playAnimation();
        }
    }

    /**
     * A null context does nothing.
     */
    public static void launch(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, MeetPlanetMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dating_activity_meet_planet_main;
    }

    @Override
    public void initView() {
        backLayout = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        helpTextView = findViewById(R.id.help_text);
        planetsView = findViewById(R.id.plants_view);
        timberFilterLayout = findViewById(R.id.timber_filter_layout);
        interestFilterLayout = findViewById(R.id.interest_filter_layout);
        refreshView = findViewById(R.id.refresh_view);
        loadingView = findViewById(R.id.loading_view);

        titleView.setText("遇见星球");
        //设置刷新按钮位置
        LayoutUtils.setLayoutWidth(refreshView, ScreenUtils.getScreenWidth() / 2);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    public final void setListener() {
        backLayout.setOnClickListener(this);
        timberFilterLayout.setOnClickListener(this);
        interestFilterLayout.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        helpTextView.setOnClickListener(this);

        // The tag position is used as an index into userList to pick the user whose page opens.
        planetsView.setOnTagClickListener((container, child, position) -> {
                    //查看用户主页
                    openUserHomePage(position);
                }
        );
    }

    @Override
    public void onBackPressed() {
        //动画暂停
        if (planetsView != null) {
            planetsView.setPause(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.timber_filter_layout:
                //木音筛选
                if (timberPopup == null) {
                    // The popup is built on first tap, with whatever condition value exists
                    // then. If the first load hasn't returned yet, it is built again after that load.
                    timberPopup = new MeetPlanetScreenPopupWind(this, timberCondition, 1);
                    // A selection replaces the stored timber list and immediately sends a filtered
                    // request.
                    timberPopup.setSelectListener(this::updateTimberSelection);
                }
                timberPopup.show(view);
                break;
            case R.id.interest_filter_layout:
                //兴趣筛选
                if (interestPopup == null) {
                    // Same as the timber popup, but built from interestCondition with type 2 and
                    // feeding updateInterestSelection.
                    interestPopup = new MeetPlanetScreenPopupWind(this, interestCondition, 2);
                    interestPopup.setSelectListener(this::updateInterestSelection);
                }
                interestPopup.show(view);
                break;
            case R.id.refresh_view:
                // Returns instead of breaking, so a rapid second tap sends no request.
                if (GlobalUtil.isFastClick()) {//防止快速执行
                    return;
                }
                //刷新
                requestFilteredUsers();
                break;
            case R.id.help_text:
                if (GlobalUtil.isFastClick()) {//防止快速执行
                    return;
                }
                GeneralUtils.showNewSingleDialog(getSupportFragmentManager(), MeetPlanetMainActivity.class.getName(), "", GeneralUtils.getString(R.string.meet_planet_help_tip_text), "我知道了");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (planetsView != null) {
            planetsView.setPause(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (planetsView != null) {
            planetsView.setPause(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (planetsView != null) {
            planetsView.setPause(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides pausing, removes the planet's child views when the screen is destroyed.
        if (planetsView != null) {
            planetsView.setPause(true);
            planetsView.removeAllViews();
        }
    }

    @Override
    public void loadData() {
        requestUsers();
    }

    /**
     * 播放出现动画
     */
    public final void playShowAnimation() {
        // Grows the planet from 0.01 to full scale over 500 ms. The view stays paused, as set when
        // the shrink started, until onAnimationEnd resumes it.
        ValueAnimator animator = ValueAnimator.ofFloat(0.01f, 1.0f);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (planetsView != null) {
                    planetsView.setPause(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.addUpdateListener(animation -> scaleInPlanets(animation));
        animator.start();
    }

    //缩小动画处理
    private void scaleOutPlanets(ValueAnimator value) {
        // Uses the animated float as both X and Y scale; scaleInPlanets does the same, and the
        // direction comes only from the animator's value range.
        float scaleValue = (float) value.getAnimatedValue();
        if (planetsView != null) {
            planetsView.setScaleX(scaleValue);
            planetsView.setScaleY(scaleValue);
        }
    }

    //放大动画处理
    private void scaleInPlanets(ValueAnimator value) {
        float scaleValue = (float) value.getAnimatedValue();
        if (planetsView != null) {
            planetsView.setScaleX(scaleValue);
            planetsView.setScaleY(scaleValue);
        }
    }

    //木音筛选处理
    private void updateTimberSelection(String[] opt) {
        // The list object is reused and its contents are replaced, not merged: picking ["a","b"]
        // then ["c"] leaves ["c"]. An empty array clears the filter, because requestFilteredUsers
        // then omits the key.
        if (selectedTimbers == null) {
            selectedTimbers = new ArrayList<>();
        } else {
            selectedTimbers.clear();
        }
        selectedTimbers.addAll(Arrays.asList(opt));
        requestFilteredUsers();
    }

    //兴趣筛选处理
    private void updateInterestSelection(String[] opt) {
        if (selectedInterests == null) {
            selectedInterests = new ArrayList<>();
        } else {
            selectedInterests.clear();
        }
        selectedInterests.addAll(Arrays.asList(opt));
        requestFilteredUsers();
    }

    //请求筛选后的用户数据
    public final void requestFilteredUsers() {
        // The loading animation starts before the request. If building or sending throws, no
        // handler message follows, so the catch stops the animation itself.
        loadAnimation();

        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());

            if (selectedTimbers != null && !selectedTimbers.isEmpty()) {
                response.put("timberId", selectedTimbers);
            }

            if (selectedInterests != null && !selectedInterests.isEmpty()) {
                response.put("interest", selectedInterests);
            }

            String url = "https://api.planet-app.example/api/app/userStar/searchUser";
            // The reply arrives on handler with what 2 and is routed to handleRefreshResponse.
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(), url, handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }


    //加载动画
    public final void loadAnimation() {
        try {
            // The asset is loaded asynchronously, and playComposition runs when the listener
            // receives the result.
            LottieCompositionFactory.fromAsset(this, "anim_meet_planet_refresh.json").addListener(this::playComposition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求未筛选的用户数据
    public final void requestUsers() {
        loadAnimation();

        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());

            String url = "https://api.planet-app.example/api/app/userStar";
            // Uses what 1, so the reply goes to handleUsersResponse, which also stores the filter
            // options.
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(), url, handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    //展示用户星球
    public final void showUsers(List<Map<String, Object>> list) {
        // A null or empty list shows a toast and keeps the current planet data. In the refresh
        // flow, playShowAnimation still runs afterwards, so the old planet grows back.
        if (list == null || list.isEmpty()) {
            ToastUtil.showToast("没有数据!");
            return;
        }

        if (adapter == null) {
            userList = list;
            adapter = new UserListAdapter(list);
            planetsView.setAdapter(adapter);
        } else {
            adapter.updateData(list);
        }
    }

    //隐藏动画
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.cancelAnimation();
            // Replaces the Lottie animation with a static image once any reply arrives or a
            // request fails to send.
            loadingView.setImageResource(R.mipmap.dating_star_loading);
        }
    }

    //处理刷新操作
    public final void handleRefreshResponse(String data) {
        ApiResponse response = new ApiResponse(data);
        // The new list is captured now but shown only when the 650 ms shrink ends, so the swap
        // happens while the planet is at its smallest. Failure codes skip the animation entirely.
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            final List<Map<String, Object>> list = response.getList();

            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.01f);
            animator.setDuration(650);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (planetsView != null) {
                        planetsView.setPause(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    //显示数据
                    showUsers(list);
                    //播放出现动画
                    playShowAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.addUpdateListener(animation -> scaleOutPlanets(animation));
            animator.start();
        } else if (ApiResponse.LOGIN_REQUIRED.equals(response.getCode())) {
            new LoginPopupWindow(this).show(titleView);
        } else {
            ToastUtil.showLongToast(response.getMsg());
        }
    }

    //展示用户信息
    public final void handleUsersResponse(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            showUsers(response.getList());
            // These checks run before the fields are overwritten, so they test the value from any
            // earlier reply. Once a non-null condition has been stored, later replies update the
            // field but keep the existing popup, which holds the older value.
            if (timberCondition == null) {
                timberPopup = null;
            }
            if (interestCondition == null) {
                interestPopup = null;
            }
            timberCondition = response.get("timberCondition");
            interestCondition = response.get("interests");
        } else if (ApiResponse.LOGIN_REQUIRED.equals(response.getCode())) {
            new LoginPopupWindow(this).show(titleView);
        } else {
            ToastUtil.showLongToast(response.getMsg());
        }
    }

    //进入用户主页
    public final void openUserHomePage(int position) {
        // Returns when no list is loaded or the position is past its end. A missing userId is
        // passed as an empty string.
        if (userList == null || position >= userList.size()) {
            return;
        }

        Map map = userList.get(position);
        OtherPeopleHomePageActivity.start(this, map.get("userId") == null ? "" : map.get("userId").toString(), SettingUtil.getUserId());
    }

    /**
     * Every message stops the loading animation first. what 0 shows a server error toast, 1 and 2
     * parse msg.obj as the reply text, and any other value only hides the loading animation.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.dating_server_error);
                    break;
                case 1:
                    handleUsersResponse(msg.obj.toString());
                    break;
                case 2:
                    handleRefreshResponse(msg.obj.toString());
                    break;
            }
        }
    };
}
