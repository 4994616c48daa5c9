/*
 * Shows the dubbing entries for one video as tabs, one per rule returned by the server. readExtras
 * fills videoId, videoName and coverPath, which the request, the page title and every fragment
 * use, so the extras must be read first. initView lays a loading view over the root container, and
 * loadData posts a single request for page 1. Its reply builds a pager whose first fragment gets
 * the list that was already fetched and the total count in its tab title. updateTabTitle lets
 * callers add a count to any tab later.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.show.fragment.CombineListFromVideoDetailFragment;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * @Description 视频详情的配音列表
 */
public class CombineListFormVideoDetailActivity extends BaseWhiteStatusActivity {


    public XTabLayout tabLayout;
    public ViewPager viewPager;

    public PageLoadingView loadingView;


    public String videoId, videoName, coverPath;
    public UserDubViewPagerAdapter pagerAdapter;

    /**
     * Bare rule names without counts, kept so updateTabTitle can rebuild a title without stacking
     * counts.
     */
    public List<String> tabTitles;

    public static void start(Context context, String videoId, String videoName, String coverPath) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CombineListFormVideoDetailActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoName", videoName);
        intent.putExtra("coverPath", coverPath);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_combine_list_from_video;
    }

    @Override
    public void loadData() {
        requestDubSponsors();
    }

    @Override
    public void initData() {
        readExtras();
    }

    public final void readExtras() {
        Intent intent = getIntent();

        videoId = intent.getStringExtra("videoId");
        videoName = intent.getStringExtra("videoName");
        coverPath = intent.getStringExtra("coverPath");
    }


    /**
     * Code 0 only shows a toast. Code -1 passes msg.arg1 and the loading view to
     * NetRequestFailManager. Code 1 processes the list. The failure codes leave the loading view
     * in place, so its reload click stays usable.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0://网络返回失败

                    ToastUtil.showToast(R.string.fail);
                    break;
                case -1://无内容、错误或加载失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:

                    handleSponsorResult(msg.obj.toString());
                    break;
            }
        }
    };


    /**
     * 请求配音发起列表
     */
    public final void requestDubSponsors() {
        try {
            ApiResponse apiMessage = new ApiResponse();

            apiMessage.put("token", SettingUtil.getUserToken());
            apiMessage.put("currentTime", GlobalUtil.getCurrentTime());
            apiMessage.put("videoId", videoId);
            // Only the first page of 15 rows is requested here; it feeds the first tab.
            apiMessage.putInt("pageno", 1);
            apiMessage.putInt("pagerows", 15);

            // Request code 1 routes the reply to handleSponsorResult.
            HttpUtil.sendPostEncodeAndResultDecode(apiMessage.toJsonString(), "https://api.dubbing.example/api/app/vshowJoin/selectDubSpronsorByVideoId",
                    handler, 1, true,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * 处理配音发起列表
     *
     * @param jsonData
     */
    public final void handleSponsorResult(String jsonData) {

        // The overlay is removed before the code is checked, so it goes away for error and
        // not-logged-in replies as well.
        removeLoadingView();

        ApiResponse apiMessage = new ApiResponse(jsonData);

        if (ApiResponse.CODE_SUCCESS.equals(apiMessage.getCode())) {

            // When "rules" is missing, no tabs or pager are built at all.
            Object obj = apiMessage.getObject("rules");

            if (obj != null) {

                List<Map> rules = (List<Map>) obj;

                int totalCount = (Integer) apiMessage.getInteger("rowsall");

                List list = apiMessage.getList();

                // A null list is replaced by an empty one, so the first fragment always receives a
                // non-null list.
                if (list == null) {
                    list = new ArrayList();
                }

                setupTabs(rules, list, totalCount);
            }
        } else if (ApiResponse.CODE_NOT_LOGIN.equals(apiMessage.getCode())) {

            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(viewPager);
        } else {
            ToastUtil.showLongToast(apiMessage.getMessage());
        }
    }

    /**
     * 创建tab 设置Pager内容
     *
     * @param rules
     * @param list
     * @param totalCount
     */
    public final void setupTabs(List<Map> rules, List list, int totalCount) {

        // Builds the fragments and the two title lists in rule order. With three rules A, B and C
        // and a rowsall of 27, the shown titles are "A(27)", "B" and "C", while tabTitles holds
        // "A", "B" and "C".
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        tabTitles = new ArrayList<>();

        int count = rules.size();

        for (int i = 0; i < count; i++) {

            Map item = rules.get(i);
            // A missing ruleId or ruleName becomes "" rather than the string "null".
            String ruleId = (item.get("ruleId") == null) ? "" : rules.get(i).get("ruleId").toString();
            String ruleName = (item.get("ruleName") == null) ? "" : rules.get(i).get("ruleName").toString();


            tabTitles.add(ruleName);

            CombineListFromVideoDetailFragment fragment = CombineListFromVideoDetailFragment.newInstance(videoId, ruleId, videoName, coverPath, i);

            if (i == 0) {
                fragment.setDataList(list);
                titles.add(ruleName + "(" + totalCount + ")");
            } else {
                titles.add(ruleName);
            }

            fragmentList.add(fragment);

        }

        pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragmentList, titles);

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the fragment count keeps every tab's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tab_combines);
        viewPager = findViewById(R.id.view_pager);

        loadingView = new PageLoadingView(this);
        loadingView.startLoading();

        FrameLayout rootLayout = findViewById(R.id.fl_root_container);
        rootLayout.addView(loadingView);

        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText(videoName);

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestDubSponsors();
            }
        });
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {

        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout rootLayout = findViewById(R.id.fl_root_container);
            rootLayout.removeView(loadingView);

            loadingView = null;
        }
    }

    /**
     * Only the upper bound of index is checked. With tabTitles "A", "B" and "C", a call with index
     * 1 and count 8 sets both the adapter title and the visible tab to "B(8)". It does nothing
     * before setupTabs has run.
     */
    public void updateTabTitle(int index, int count) {

        if (null != tabTitles && index < tabTitles.size()) {
            String title = tabTitles.get(index) + "(" + count + ")";
            pagerAdapter.setTitleAt(index, title);
            tabLayout.getTabAt(index).setText(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        removeLoadingView();
    }
}
