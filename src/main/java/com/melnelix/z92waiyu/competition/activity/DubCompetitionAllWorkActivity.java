/*
 * Lists every entry of one dubbing competition, with one pager page per competition group, a sort
 * menu in the title bar and a footer. The footer depends on the caller's role and on the user's
 * own entry status. start packs all inputs into intent extras, and readIntentExtras copies them
 * into fields. initView lays out the footer by btnType, and populateTabs adjusts it by dubStatus
 * and builds a CompetitionGroupWorkFragment page for each group. Sort choices go to the page in
 * view, footer buttons open other competition screens, and a DubCompetitionEvent with action 0
 * closes the page.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.z92waiyu.base.event.DubCompetitionEvent;
import com.melnelix.z92waiyu.competition.fragment.CompetitionGroupWorkFragment;
import com.melnelix.z92waiyu.competition.modle.CompetitionGroupEntry;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;

import com.telriro.commonlib.annotations.AutoRegister;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.TabPageBinder;

/**
 * 比赛全部作品
 *
 */
@AutoRegister
public class DubCompetitionAllWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Per the status texts, 1 means signed up but not yet submitted, and 2 means submitted and
     * waiting for results. The value is -1 when the extra is absent.
     */
    public int dubStatus;
    public static void start(Context context, String competitionId, String judgeRule, int dubStatus, int btnType,
                            String joinUserCount, int needJudgeCount, String status, ArrayList<CompetitionGroupEntry> list,
                            int toIndex){
        // Returns silently on a null context. The groups go in as a parcelable list under "list",
        // and toIndex picks the first page shown.
        if(context==null)return;
        Intent it = new Intent(context,DubCompetitionAllWorkActivity.class);
        it.putExtra("competitionId", competitionId);
        it.putExtra("judgeRule", judgeRule);
        it.putExtra("dubStatus", dubStatus);
        it.putExtra("btnType", btnType);
        it.putExtra("joinUserCount", joinUserCount);
        it.putExtra("needJudgeCount", needJudgeCount);
        it.putExtra("status", status);
        it.putExtra("toIndex", toIndex);
        it.putParcelableArrayListExtra("list", list);
        context.startActivity(it);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void loadContent() {
        populateTabs();
    }

    @Override
    public void initView() {
        submitLayout = findViewById(R.id.submit_layout);
        tipText = findViewById(R.id.tipText);
        statusLayout = findViewById(R.id.statusLayout);
        titleText = findViewById(R.id.tv_bar_title);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        actionTitle = findViewById(R.id.title);
        actionSubtitle = findViewById(R.id.sub_title);
        actionButton = findViewById(R.id.bottomButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        footerContainer = findViewById(R.id.bottomButtonLayout);

        // The right side of the title bar gets a generated "sort" label with a down triangle. The
        // whole area, not just the label, opens the sort menu.
        RelativeLayout searchLayout = findViewById(R.id.rl_title_right);
        sortText = new TextView(this);
        sortText.setText("排序");
        sortText.setTextColor(GeneralUtils.getColors(R.color.color_6));
        sortText.setTextSize(16);
        GeneralUtils.drawableRight(sortText, R.drawable.triangle_d);
        sortText.setCompoundDrawablePadding(DensityUtil.dip2px(this, 4));
        searchLayout.addView(sortText);
        searchLayout.setOnClickListener(this);

        // btnType chooses the footer. 6 shows the "ended, waiting for judges" status strip, 4
        // opens the user's own entries, 2 is the judge view with the unscored count, and 1 is
        // competition management with the participant count. Other values, including the -1
        // default, leave the footer as the layout defines it. btnType must already have been read
        // from the intent when this runs.
        switch (btnType) {
            case 6:
                footerContainer.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                tipText.setText("比赛已结束，等待评委评分");
                submitLayout.setVisibility(View.GONE);
                break;
            case 4:
                footerContainer.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                actionTitle.setText("我的参赛作品");
                actionSubtitle.setVisibility(View.GONE);
                actionButton.setOnClickListener(this);
                break;
            case 2: //评委
                footerContainer.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                actionTitle.setText("点评参赛作品");
                // For example, a needJudgeCount of 5 shows "（5未评分）".
                actionSubtitle.setText("（" + needJudgeCount + "未评分）");
                actionButton.setOnClickListener(this);
                break;
            case 1:
                footerContainer.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                actionTitle.setText("赛事管理");
                actionSubtitle.setText("（" + joinUserCount + "人参赛）");
                actionButton.setOnClickListener(this);
                break;
        }
    }

    public final void populateTabs() {
        // dubStatus 1 and 2 replace the action bar with the status strip, and only 1 also shows
        // the submit row. These set the same footer views as the btnType switch in initView, so
        // whichever runs last decides what stays visible.
        switch (dubStatus){
            case 1:
                statusLayout.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                tipText.setText("您已报名，请提交配音作品");
                submitLayout.setOnClickListener(this);
                footerContainer.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                break;
            case 2:
                statusLayout.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.GONE);
                tipText.setText("您已提交参赛作品，请等待比赛结果!");
                footerContainer.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                break;
        }
        // Without a group list, no pages, adapter or title are set up.
        if(groups==null)return;
        fragments = new ArrayList<>();
        ArrayList<String>labels = new ArrayList<>();
        for (CompetitionGroupEntry entry:groups){
            labels.add(entry.getLabel());
            // Each group gets its own fragment keyed by competitionId and group name, all sharing
            // judgeRule and status. labels keeps the same order, so tab position i names page i.
            fragments.add(CompetitionGroupWorkFragment.newInstance(this.competitionId,entry.getName(),judgeRule,this.status));
        }
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this,fragments);
        viewPager.setAdapter(adapter);
        // With a single group, the tab strip is not made visible; the pager still shows that one
        // page.
        if(groups.size()>1){
            tabLayout.setVisibility(View.VISIBLE);
            TabPageBinder tabPageBinder = new TabPageBinder(tabLayout, viewPager,(tab, position) -> tab.setText(labels.get(position)));
            tabPageBinder.attach();
        }
        // startIndex comes from the "toIndex" extra; false jumps to the page without a scroll
        // animation.
        viewPager.setCurrentItem(startIndex,false);
        titleText.setText("全部参赛作品");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dub_competition_all_work;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_title_right:
                // The second option's text follows judgeRule: "0" means sorting by likes, and any
                // other value, null included, means sorting by score.
                String judgeRuleText = "按点赞数（从高到低）";
                if (!"0".equals(judgeRule)) {
                    judgeRuleText = "按评分（从高到低）";
                }
                GeneralUtils.showTwoSelectPopup(this, v, "按最新发布时间", judgeRuleText, sortTag -> {
                    sortByNewest(sortTag);
                }, sortTag -> {
                    sortByScore(sortTag);
                });
                break;
            case R.id.submit_layout:
                // The submit row opens video selection for this competition.
                SelectVideoToDubActivity.start(this,competitionId);
                break;
            case R.id.bottomButton:
                switch (btnType) {
                    case 1:
                        // Management receives "0" only when status is "3" and judgeRule is "1".
                        // For example, status "3" with judgeRule "1" gives "0", while status "2"
                        // with judgeRule "1" gives "1".
                        String judgeRuleString = "1";
                        if ("3".equals(status)) {
                            if ("1".equals(judgeRule)) {
                                judgeRuleString = "0";
                            }
                        }
                        DubCompetitionNumberManagerActivity.start(this, competitionId, judgeRuleString, status,
                                judgeRule, groups);
                        break;
                    case 2:
                        CompetitionJudgesCommentDubActivity.start(this,competitionId);
                        break;
                    case 4:
                        // "我" ("me") is passed as the display name together with the logged-in
                        // user's id.
                        CompetitionUserWorkListActivity.launch(this, competitionId, "我", SettingUtil.getUserId(), status);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.searchLayout:
                CompetitionUserSearchActivity.launch(this, competitionId, status);
                break;
        }
    }

    /**
     * Applies only to the page currently in view; other pages keep their order. The guard covers a
     * missing list or an index beyond its end.
     */
    private void sortByNewest(String sortTag) {
        int currentItem = viewPager.getCurrentItem();
        if (fragments == null || currentItem >= fragments.size()) return;
        Fragment fragment = fragments.get(currentItem);
        if (fragment instanceof CompetitionGroupWorkFragment){
            CompetitionGroupWorkFragment groupWorkFragment = (CompetitionGroupWorkFragment) fragment;
            // Passes sort code 1 with the key "new"; sortByScore passes 2 with "score".
            groupWorkFragment.sortBy(1,"new");
        }
    }

    private void sortByScore(String sortTag) {
        int currentItem = viewPager.getCurrentItem();
        if (fragments == null || currentItem >= fragments.size()) return;
        Fragment fragment = fragments.get(currentItem);
        if (fragment instanceof CompetitionGroupWorkFragment){
            CompetitionGroupWorkFragment groupWorkFragment = (CompetitionGroupWorkFragment) fragment;
            groupWorkFragment.sortBy(2,"score");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        // Only action 0 closes this page; other actions are ignored here.
        if (event.getAction() == 0) {
            finish();
        }
    }

    public TextView titleText;
    public XTabLayout tabLayout;
    public ViewPager2 viewPager;
    public TextView actionTitle;
    public TextView actionSubtitle;
    public ArrayList<Fragment> fragments;
    public LinearLayout actionButton;
    public LinearLayout bottomLayout;
    public FrameLayout footerContainer;
    public TextView sortText;

    public int btnType;
    public int needJudgeCount;
    public String status;
    public String joinUserCount;
    /**
     * The group list from the caller, also passed on unchanged to the management screen.
     */
    public ArrayList<CompetitionGroupEntry> groups;
    /**
     * Index of the page shown first; 0 when "toIndex" is absent.
     */
    public int startIndex = 0;
    public String competitionId;
    public String judgeRule;
    public String sortRule = "";
    public LinearLayout submitLayout;
    public TextView tipText;
    public LinearLayout statusLayout;

    /**
     * Only the back arrow is wired here. The sort area, submit row and footer button are wired in
     * initView and populateTabs.
     */
    public final void setListener(){
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Defaults are -1 for dubStatus and btnType, so no footer case matches, and 0 for toIndex and
     * needJudgeCount. String extras and the list stay null when absent. A null intent leaves every
     * field at its initial value.
     */
    public final void readIntentExtras(){
        Intent intent = getIntent();
        if(intent==null)return;
        dubStatus = intent.getIntExtra("dubStatus",-1);
        btnType = intent.getIntExtra("btnType",-1);
        startIndex = intent.getIntExtra("toIndex",0);
        needJudgeCount = intent.getIntExtra("needJudgeCount",0);
        competitionId = intent.getStringExtra("competitionId");
        joinUserCount = intent.getStringExtra("joinUserCount");
        judgeRule = intent.getStringExtra("judgeRule");
        status = intent.getStringExtra("status");
        groups = intent.getParcelableArrayListExtra("list");
    }
}
