/*
 * Shows a competition's rule text on a pager page. When the pager first shows the page,
 * onFragmentInit lays a PageLoadingView over the content container and posts a rule request. The
 * reply reaches messageHandler, which on success removes the overlay and lets parseRuleResponse
 * fill the text view, show a login popup or toast the server message. A what -1 failure hands the
 * overlay and msg.arg1 to NetRequestFailManager, and the overlay's reload action sends the same
 * request again.
 */
package com.melnelix.z92waiyu.competition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import api.ApiResponse;

/**
 * 规则说明
 */
public class CompetitionRuleDescFragment extends ViewPagerFragment {

    public TextView ruleText;
    public PageLoadingView loadingView;
    /**
     * what 0 only toasts and leaves the overlay in place; what 1 removes it before parsing; what
     * -1 lets NetRequestFailManager work on the overlay.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_no_connect);
                    break;
                case 1:
                    hideLoadingView();
                    parseRuleResponse(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    public static CompetitionRuleDescFragment newInstance() {
        CompetitionRuleDescFragment fragment = new CompetitionRuleDescFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 请求规则说明
     */
    public final void requestRule() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("currentTime",  GlobalUtil.getCurrentTime());//调接口的时间
            // The request carries only the call time, and replies come back to messageHandler as
            // what 1.
            HttpUtil.sendPostEncode(request.build(), "https://api.dubbing.example/api/app/competition/dub/getCompetitionRule", messageHandler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理规则说明
     */
    public final void parseRuleResponse(String jsonStr) {
        if (getContext() == null) return;
        ApiResponse jsonResponse = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(jsonResponse.getCode())) {
            // A reply without ruleText sets an empty string, which clears the text view.
            String ruleTextStr = (String) jsonResponse.getString("ruleText", "");
            ruleText.setText(ruleTextStr);
        } else if (ApiResponse.NEED_LOGIN.equals(jsonResponse.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(ruleText);
        }else {
            ToastUtil.showLongToast(jsonResponse.getMessage());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_competition_rule_desc, container, false);
            initView(rootView);
        }
        return rootView;
    }

    public final void initView(View rootView) {
        ruleText = rootView.findViewById(R.id.tv_rule);
    }

    @SuppressLint("WrongConstant")
    public final void hideLoadingView(){
        // Nulling loadingView makes repeat calls do nothing, so both a successful reply and
        // onDestroy can call this safely.
        if (loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = rootView.findViewById(R.id.content_container);
            layout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        // Without a context neither the overlay nor the request is created.
        if (getContext() == null) return;
        // The overlay is added only when the view already exists, but the request is sent either
        // way.
        if (rootView != null){
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> {
                requestRule();
            });
            FrameLayout layout = rootView.findViewById(R.id.content_container);
            layout.addView(loadingView);
        }
        requestRule();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
    }
}
