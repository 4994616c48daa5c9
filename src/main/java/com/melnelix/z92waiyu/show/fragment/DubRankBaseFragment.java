/*
 * Builds the ranking screen: a tab strip over a ViewPager whose pages all come from one billboard
 * request. initView overlays a PageLoadingView spinner on the container and finds the tab and
 * pager views, and onActivityCreated sends loadBillboard. The reply reaches the handler as message
 * 1, where showCharts creates one DubRankFragment per chart present in the response (overall,
 * monthly, weekly), always appends a NetFriendRecommendFragment page, and then removes the
 * spinner. Failures with what -1 are handed to NetRequestFailManager, and the spinner's reload
 * button calls loadBillboard again.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.customView.SlidingTabLayout;

import java.util.ArrayList;

import api.ApiResponse;

/**
 * @ClassPath com.melnelix.z92waiyu.show.fragment.DubRankBaseFragment
 */
@SuppressLint("WrongConstant")
public class DubRankBaseFragment extends BaseFragment {

    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public PageLoadingView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dub_base_rank, container, false);
        initView(view);
        setReloadListener();
        return view;
    }

    public final void initView(View view) {
        Context context = getContext();
        if (context == null)
            return;
        // The spinner is added to the container in code, so removeLoadingView has to detach it
        // again.
        loadingView = new PageLoadingView(context);
        loadingView.startLoading();
        FrameLayout flContainer = view.findViewById(R.id.fl_dub_base_rank_container);
        flContainer.addView(loadingView);
        tabLayout = view.findViewById(R.id.tab_dub_base_rank);
        viewPager = view.findViewById(R.id.vp_dub_base_rank);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The billboard is requested each time onActivityCreated runs, after onCreateView has
        // created the views it fills.
        super.onActivityCreated(savedInstanceState);
        //请求榜单
        loadBillboard();
    }

    /**
     * msg.what 1 carries the billboard reply, 0 shows a no-network toast, and -1 passes the
     * failure code in arg1 to NetRequestFailManager together with the spinner.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String resultBillboard = msg.obj.toString();
                    showCharts(resultBillboard);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.error_no_net);
                    break;
                case -1:
                    // The manager is created only for what it does to loadingView; the instance is
                    // not kept.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 请求榜单数据
     */
    public final void loadBillboard() {
        ApiResponse response=new ApiResponse();
        try {
            //获取token
            String token = SettingUtil.getUserToken();
            // Without a stored token the request is sent anonymously.
            if (!TextUtils.isEmpty(token)){
                response.put("token",token);
            }
            response.put("currentTime", GlobalUtil.getCurrentTime());
            String str = response.build();
            // The decoded reply is posted to handler as what 1.
            HttpUtil.sendPostEncodeAndResultDecode(str, "https://api.dubbing.example/api/app/vshow/v2/billboard", handler, 1, true, getCurrTag());
        }catch (Exception e){
            // Exceptions are only printed, so the spinner keeps running until the user taps
            // reload.
            e.printStackTrace();
        }
    }

    public final void showCharts(String response){
        if (getContext() == null)
            return;
        ApiResponse apiResponse=new ApiResponse(response);
        if ("0000".equals(apiResponse.getCode())){
            ArrayList<Fragment> fragments = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            // Each chart is a nested JSON value; it is re-serialised with Gson and passed to
            // DubRankFragment as a string, which parses it again when that page is first shown.
            Object charts = apiResponse.getValue("charts");
            Object monthCharts = apiResponse.getValue("monthCharts");
            Object weekCharts = apiResponse.getValue("weekCharts");
            if (charts!=null){
                fragments.add(DubRankFragment.newInstance(new Gson().toJson(charts)));
                // Pages and titles are appended in the same order, so titles[i] names
                // fragments[i], and an absent chart simply has no tab; a reply holding only
                // weekCharts yields two tabs, 周榜 and 网友推荐.
                titles.add("总榜");
            }
            if (monthCharts!=null){
                fragments.add(DubRankFragment.newInstance(new Gson().toJson(monthCharts)));
                titles.add("月榜");
            }
            if (weekCharts!=null){
                fragments.add(DubRankFragment.newInstance(new Gson().toJson(weekCharts)));
                titles.add("周榜");
            }
            //添加网友推荐
            fragments.add(NetFriendRecommendFragment.newInstance());
            titles.add("网友推荐");
            // The child fragment manager ties the pages' lifecycle to this fragment.
            UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(
                    getChildFragmentManager(), fragments, titles);
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager);
        }else {
            ToastUtil.showToast(R.string.data_error);
        }
        // The spinner is removed after both a successful reply and a data error.
        removeLoadingView();
    }


    /**
     * Stops and hides the spinner, detaches it from the container while the view still exists, and
     * nulls the field so later calls do nothing.
     */
    public final void removeLoadingView(){
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            if (getView() == null){
                loadingView = null;
                return;
            }
            if (getView()!=null){
                FrameLayout fl = (FrameLayout) getView().findViewById(R.id.fl_dub_base_rank_container);
                fl.removeView(loadingView);
            }
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also called on destroy; it does nothing if the spinner was already removed.
        removeLoadingView();
    }

    /**
     * 设置重新加载
     */
    public final void setReloadListener() {
        // Reload repeats the same request; loadingView must already exist from initView, which is
        // why onCreateView calls this after it.
        loadingView.setOnReLoadClickListener(this::loadBillboard);
    }
}
