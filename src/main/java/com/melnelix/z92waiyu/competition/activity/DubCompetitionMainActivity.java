/*
 * Runs the dubbing-competition home screen: four tabbed pages (hot, created by me, joined by me,
 * rules) in a ViewPager, opened on the page passed as "toPosition". The title bar's create button
 * asks the server whether the current user may create a competition. The reply arrives on handler,
 * which passes it to handleCreatePermitResponse to open the create screen, show a login popup or
 * toast the server's message. setupTabs selects initialPosition, which initData reads from the
 * intent.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.competition.fragment.CompetitionRuleDescFragment;
import com.melnelix.z92waiyu.competition.fragment.DubHotCompetitionFragment;
import com.melnelix.z92waiyu.competition.fragment.MyCreateDubCompetitionFragment;
import com.melnelix.z92waiyu.competition.fragment.MyJoinsDubCompetitionFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import api.ApiResponse;

public class DubCompetitionMainActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public ArrayList<Fragment> fragments;

    public int initialPosition =0;

    public static void start(Context context){
        if(context ==null){return;}
        context.startActivity(new Intent(context, DubCompetitionMainActivity.class));
    }

    /**
     * position is an index into the tab list built in setupTabs, 0 to 3.
     */
    public static void startAtPosition(Context context, int position){
        if(context ==null){return;}
        Intent intent = new Intent(context, DubCompetitionMainActivity.class);
        intent.putExtra("toPosition", position);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_dubmovie_competition_main;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tb_dubmovie_competition);
        viewPager = findViewById(R.id.vp_dubmovie_competition);

        ((TextView) findViewById(R.id.tv_title_content))
                .setText("配音大赛");

        RelativeLayout rightButton = findViewById(R.id.rl_title_right);
        TextView practiceText = new TextView(this);
        practiceText.setText("+ 创建");
        practiceText.setTextSize(16);
        practiceText.setTextColor(GeneralUtils.getColors(R.color.black));
        rightButton.addView(practiceText);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A missing extra gives 0, so the screen opens on the first tab.
        initialPosition = getIntent().getIntExtra("toPosition", 0);
    }

    @Override
    public void initContent() {
        setupTabs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title_right:
                requestCreatePermit();
                break;
        }
    }

    public final void requestCreatePermit(){ //校验当前用户是否有创建权限
        // The request sends the user's token and the current time; the 1 passed with handler is
        // the message code taken by case 1 of handler. Exceptions while building or sending are
        // only printed, so the user sees nothing.
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(response.getParams(), "https://api.service.example/api/app/competition/dub/createPermit",
                    handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取是否能创建
    public final void handleCreatePermitResponse(String params){
        // Three outcomes by status: success opens DubCompetitionCreateActivity, not logged in
        // shows LoginPopupWindow anchored to viewPager, and any other status shows the server's
        // message as a long toast.
        ApiResponse response = new ApiResponse(params);

        if(ApiResponse.STATUS_SUCCESS.equals(response.getStatus())){//成功
            DubCompetitionCreateActivity.start(this);
        }else if(ApiResponse.STATUS_NOT_LOGIN.equals(response.getStatus())){//未登录
            new LoginPopupWindow(this).show(viewPager);
        }else{
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Titles and fragments are added in the same order, so entry i of one labels entry i of the
     * other; changing the order of one list alone mislabels the tabs.
     */
    public final void setupTabs(){
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("热门大赛");
        titles.add("我创建的");
        titles.add("我参加的");
        titles.add("规则说明");

        fragments.add(DubHotCompetitionFragment.newInstance());
        fragments.add(MyCreateDubCompetitionFragment.newInstance());
        fragments.add(MyJoinsDubCompetitionFragment.newInstance());
        fragments.add(CompetitionRuleDescFragment.newInstance());

        UserDubViewPagerAdapter pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so all four fragments stay alive while
        // swiping instead of being rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // The page is selected after the tab layout is linked, so the matching tab is highlighted.
        viewPager.setCurrentItem(initialPosition);
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 0 shows a generic server error; what 1 carries the create-permit reply text in
            // msg.obj.
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.server_error);
                    break;
                case 1://获取创建权限回调
                    handleCreatePermitResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
}
