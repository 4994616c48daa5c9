/*
 * Shows one dubbing competition's detail page and adjusts its controls to the competition's status
 * and the viewer's role. The competition id comes from the launch intent. refreshData posts the
 * detail request, and every reply returns through uiHandler, whose message code (1 to 4) picks
 * parseCompetitionDetail or one of the join and start result handlers. parseCompetitionDetail
 * fills the shared fields (status, userRole, groups, judges, the times). updateStatusView and
 * updateActionButtons then turn those fields into visible views and into actionType, which onClick
 * reads when the bottom button is tapped. EventBus events later change the submission count or
 * mark the competition as closed, and the view updates are run again.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidkun.xtablayout.XTabLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.CompetitionCloseEvent;
import com.melnelix.z92waiyu.base.event.DubCompetitionEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.competition.adapter.CompetitionDetailAwardRcvAdapter;
import com.melnelix.z92waiyu.competition.adapter.CompetitionDubWorkRcvAdapter;
import com.melnelix.z92waiyu.competition.adapter.CompetitionJudgesRcvAdapter;
import com.melnelix.z92waiyu.competition.modle.CompetitionGroupEntry;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.DubExitDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import com.telriro.commonlib.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

/**
 * The public fields make up the page's state. The network result handlers write them, the click
 * handlers and EventBus handlers read them, and the pair of status and userRole alone decides
 * which action the bottom button performs.
 */
@DubPageTrack
public class DubCompetitionDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    /**
     * Opens the page for one competition. The id travels as the "competitionId" extra that
     * readIntentExtras reads back, and a null context makes the call do nothing.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DubCompetitionDetailActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    /**
     * Sent with every request and passed on to each child page. It stays null if the activity was
     * started without an intent.
     */
    public String competitionId;
    /**
     * The number the server reports for this competition. verifyCompetitionNo compares the user's
     * typed input against it.
     */
    public String competitionNo;
    /**
     * Status codes handled here are "0", "1", "2", "3", "-1" and "-2". The server supplies the
     * value, parseCompetitionDetail may force it to "-1", a successful start sets "0", and a close
     * event sets "-1".
     */
    public String status;
    public String joinUserCount;// 参赛人数

    /**
     * Set by updateActionButtons. Values 1 to 4 decide, in onClick, where a tap on the bottom
     * action button leads.
     */
    public int actionType;
    /**
     * Besides updateActionButtons, onDubCompetitionEvent also rewrites this value, and it is
     * forwarded to the all-works page.
     */
    public int joinState = -1;// 参赛状态：-1：未参赛 1：已报名未提交 2：已提交作品 3：公示阶段
    /**
     * Only the value 5 makes a tap on statusText open the award works page. updateStatusView sets
     * it to 5 just for ended competitions seen by a non-passerby.
     */
    public int awardState = -1;// 5：大赛已结束，可查看获奖作品
    /**
     * Derived in parseCompetitionDetail, where the creator check wins over the judge and
     * contestant flags. A successful join also sets it to 1.
     */
    public int userRole = 0;// 0：路人 1：选手 2：赛事管理员 3：赛事评委

    public String judgeRule;
    /**
     * Example: with a limit of 3 and 1 work submitted this is -2, so the upload button stays
     * visible. Each submission event adds 1 to it.
     */
    public int remainingSubmits;// 已提交作品数 - 限定提交数，<0 时还可继续提交
    /**
     * Raw list read from the "jurys" field. Its size gates the start button, which needs at least
     * three judges.
     */
    public List judges;//评委信息
    /**
     * Computed as the absolute difference between the server's totalCount and judgeCount, and
     * shown in the judge and manager subtitles.
     */
    public int unjudgedCount;//未评分的作品数

    /**
     * Millisecond timestamps from the server. currentTime falls back to the device clock when the
     * server omits it.
     */
    public long beginTime;
    public long endTime;
    public long currentTime;
    /**
     * The startCountdown task decrements this by 1000 on each tick. When the value stops being
     * positive, the page reloads.
     */
    public long countdownMillis;// 距离开赛的倒计时毫秒数
    /**
     * Set in onDestroy so that a running countdown stops rescheduling itself.
     */
    public boolean destroyed;
    /**
     * Positive before the start and negative once the start time has passed. For score-ranked
     * competitions the sign decides inProgress.
     */
    public long timeToStart;// 开赛时间 - 当前时间
    public boolean inProgress;// true：举办中

    /**
     * Each map is read here for the keys groupName, groupId, dubs, awards and medalCount.
     */
    public List<Map<String,Object>> groups;
    /**
     * Written only by showGroup, and passed to the all-works page so that it opens on the same
     * group.
     */
    public int selectedGroupIndex = 0;

    /**
     * Built lazily on the first multi-group join and reused afterwards, so it keeps the group
     * names from the moment it was first built.
     */
    public DubExitDialog groupPickerDialog;// 多个分组加入大赛 分组选择 对话框

    /**
     * The default of 1 blocks the direct-message path in contactOrganizer until the server says
     * otherwise.
     */
    public int toDirectMessage = 1;// 0：允许私信联系大赛发起者

    /**
     * Stays null until a detail response arrives, and showJoinDialog does nothing while it is
     * null.
     */
    public String joinType;//0：无需大赛编号 1：需要大赛编号

    /**
     * Compared with the current user id to detect the creator. It is also the conversation target
     * in contactOrganizer.
     */
    public String createId;

    //////////////////////////////////主 recycleView 内容：////////////////////////////////////
    public RecyclerView mainList;
    public TextView actionTitle;
    public TextView actionSubtitle;
    public LinearLayout actionButton;

    public View actionDivider;

    public View startButton;// 开始大赛

    public LinearLayout uploadButton;
    public TextView uploadHint;//单个提交配音作品的栏目
    public LinearLayout actionPanel;
    public FrameLayout actionContainer;
    public TextView titleText;// 配音大赛标题


    /**
     * Grid adapter whose first row is the inflated header view, so the poster, the tabs and the
     * countdown scroll along with the works.
     */
    public CompetitionDubWorkRcvAdapter workAdapter;
    public ImageView posterImage;
    public TextView statusText;//大赛已结束 || 查看获奖作品 || 等待评委评分
    public FrameLayout statusContainer;

    public XTabLayout tabLayout;
    public LinearLayout tabContentContainer;
    public TextView group1Tab;
    public TextView group2Tab;
    public TextView group3Tab;
    public LinearLayout groupTabLayout;
    public TextView sectionTitle;//参赛作品title
    public TextView allWorksButton;
    public TextView searchButton;
    public View noticeView;
    public TextView countdownDayView;
    public TextView countdownHourView;
    public TextView countdownMinuteView;
    public TextView countdownSecondView;
    public View countdownBar;
    public View detailHeader;
    public TextView contactButton;
    public TextView sponsorText;
    public TextView descriptionText;
    public TextView timeText;
    public View judgesPanel;
    public LinearLayout judgesContainer;
    public RecyclerView judgesList;
    public TextView rulesHint;
    public TextView ruleText;
    public View groupPanel;
    public View emptyAwardView;
    public TextView groupLabel1;
    public TextView groupLabel2;
    public TextView groupLabel3;
    public LinearLayout groupSwitcher;
    public RecyclerView awardList;
    public CompetitionDetailAwardRcvAdapter awardAdapter;
    public CompetitionJudgesRcvAdapter judgeAdapter;
    /**
     * Created lazily by showLoading and dismissed in onDestroy if it is still showing.
     */
    public LoadingMoreDialog loadingDialog;
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return 2131492927;
    }

    /**
     * Binds the bottom action bar from the activity layout, then inflates a header that is handed
     * to workAdapter as its header row. Three tab panels are inflated without a parent;
     * switchPanel later moves exactly one of them at a time into tabContentContainer. Views inside
     * the header and panels must be looked up on those inflated roots, not with the activity's
     * findViewById.
     */
    @Override
    public void initView() {
        mainList = findViewById(R.id.competition_detail_list);

        actionTitle = findViewById(R.id.action_title);
        actionSubtitle = findViewById(R.id.action_subtitle);
        actionButton = findViewById(R.id.to_competition_manage_btn);
        actionDivider = findViewById(R.id.split_line_one);
        startButton = findViewById(R.id.start_bt);
        uploadButton = findViewById(R.id.upload_button);
        uploadHint = findViewById(R.id.upload_hint);
        actionPanel = findViewById(R.id.count_ll);
        actionContainer = findViewById(R.id.to_competition_manage_fl);
        titleText = findViewById(R.id.title_tv40);

        View headerView = LayoutInflater.from(this).inflate(2131493532,null);
        workAdapter = new CompetitionDubWorkRcvAdapter(DubCompetitionDetailActivity.this);
        workAdapter.setHeader(headerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DubCompetitionDetailActivity.this, 2);
        // Header and footer rows take every span, and work items take one. With two spans this
        // gives full-width header rows and dubs in two columns: header at position 0 spans 2, then
        // items 1 and 2 share one row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (workAdapter.getItemViewType(i) == CompetitionDubWorkRcvAdapter.HEADER_TYPE || workAdapter.getItemViewType(i) == CompetitionDubWorkRcvAdapter.FOOT_TYPE) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }

            @Override
            public boolean isSpanIndexCacheEnabled() {
                return true;
            }
        });

        mainList.setLayoutManager(gridLayoutManager);
        mainList.setHasFixedSize(true);
        // Spacing decoration matching the two-column grid, with 14dp converted to pixels for the
        // current screen density.
        mainList.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(this, 14), true, false, true));
        mainList.setAdapter(workAdapter);


        posterImage = headerView.findViewById(R.id.poster_img1);
        statusText = headerView.findViewById(R.id.limit_day_show_tv);
        statusContainer = headerView.findViewById(R.id.rl);

        tabLayout = headerView.findViewById(R.id.tabs);
        tabContentContainer = headerView.findViewById(R.id.fl_fragment);
        group1Tab = headerView.findViewById(R.id.group1_tab);
        group2Tab = headerView.findViewById(R.id.group2_tab);
        group3Tab = headerView.findViewById(R.id.group3_tab);
        groupTabLayout = headerView.findViewById(R.id.group_tab_ll);
        sectionTitle = headerView.findViewById(R.id.title_tv);
        allWorksButton = headerView.findViewById(R.id.check_all_btn);
        searchButton = headerView.findViewById(R.id.search_btn);
        noticeView = headerView.findViewById(R.id.existence_ll);
        countdownDayView = headerView.findViewById(R.id.number_day);
        countdownHourView = headerView.findViewById(R.id.number_hours);
        countdownMinuteView = headerView.findViewById(R.id.number_min);
        countdownSecondView = headerView.findViewById(R.id.number_sec);
        countdownBar = headerView.findViewById(R.id.rl_close);

        // Sets the poster height to half the screen width, a 2:1 frame. A 1080px-wide screen gives
        // a poster 540px tall.
        LayoutUtils.setLayoutHeight(posterImage, ScreenUtils.getScreenWidth()/2);

        // The first tab starts selected, and the intro panel is attached directly further down, so
        // that panel shows before any tab event reaches switchPanel.
        tabLayout.addTab(tabLayout.newTab().setText("大赛简介"),true);
        tabLayout.addTab(tabLayout.newTab().setText("大赛规则"));
        tabLayout.addTab(tabLayout.newTab().setText("奖品信息"));

        detailHeader = LayoutInflater.from(this).inflate(2131493504, null);
        contactButton = detailHeader.findViewById(R.id.contact_btn);
        sponsorText = detailHeader.findViewById(R.id.competition_obj_tv);
        descriptionText = detailHeader.findViewById(R.id.description_tv);
        timeText = detailHeader.findViewById(R.id.time_tv);
        tabContentContainer.addView(detailHeader);

        // Judges panel for the rules tab. Nested scrolling is turned off on its list so the
        // horizontal judge strip does not take vertical scrolls from the outer grid.
        judgesPanel = LayoutInflater.from(this).inflate(2131493506, null);
        judgesContainer = judgesPanel.findViewById(R.id.judge_ll);
        judgesList = judgesPanel.findViewById(R.id.judges_list);
        rulesHint = judgesPanel.findViewById(R.id.scoring_rules_tv);
        ruleText = judgesPanel.findViewById(R.id.rules_tv);
        judgesList.setNestedScrollingEnabled(false);

        // Awards panel for the third tab. It holds the empty-state view, three group labels and
        // the award list that showAwards fills.
        groupPanel = LayoutInflater.from(this).inflate(2131493503, null);
        emptyAwardView = groupPanel.findViewById(R.id.rl_no_data);
        groupLabel1 = groupPanel.findViewById(R.id.group_num_1);
        groupLabel2 = groupPanel.findViewById(R.id.group_num_2);
        groupLabel3 = groupPanel.findViewById(R.id.group_num_3);
        groupSwitcher = groupPanel.findViewById(R.id.group_num_ll);
        awardList = groupPanel.findViewById(R.id.group_award_rlv);
        awardList.setNestedScrollingEnabled(false);
        awardList.setFocusableInTouchMode(false);

    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    /**
     * Wires only the views that are always usable. The start button, the action button, the group
     * tabs and labels, statusText, contactButton and uploadButton get this activity as their
     * listener later, once parsed data decides whether they are visible.
     */
    public final void setListener(){
        allWorksButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                switchPanel(tab.getPosition());
            }
            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                CompetitionUserSearchActivity.launch(this,competitionId,status);
                break;
            case R.id.start_bt:
                // Asks for confirmation before starting the competition. Only the positive button
                // reaches onStartConfirmed and the start request.
                GeneralUtils.showToastDialog(this, "", "开始比赛后，将开放参赛者加入大赛。到达大赛设定开始时间后对参赛者公示比赛视频。", "取消", "确定", (dialog, which) -> onStartConfirmed(dialog, which));
                break;
            case R.id.group1_tab:
                if (group1Tab.isSelected()) {
                    return;
                }
                group1Tab.setSelected(true);
                group2Tab.setSelected(false);
                group3Tab.setSelected(false);
                showGroup(0);
                break;
            case R.id.group2_tab:
                if (group2Tab.isSelected()) {
                    return;
                }
                group1Tab.setSelected(false);
                group2Tab.setSelected(true);
                group3Tab.setSelected(false);
                showGroup(1);
                break;
            case R.id.group3_tab:
                if (group3Tab.isSelected()) {
                    return;
                }
                group1Tab.setSelected(false);
                group2Tab.setSelected(false);
                group3Tab.setSelected(true);
                showGroup(2);
                break;
            case R.id.contact_btn:
                // Contacting the organizer goes ahead only when the network check passes.
                if (NetworkUtils2.Companion.check()) {
                    contactOrganizer();
                }
                break;
            case R.id.group_num_1:
                if (groupLabel1.isSelected()) {
                    return;
                }
                groupLabel1.setSelected(true);
                groupLabel2.setSelected(false);
                groupLabel3.setSelected(false);
                showAwards(0);
                break;
            case R.id.group_num_2:
                if (groupLabel2.isSelected()) {
                    return;
                }
                groupLabel1.setSelected(false);
                groupLabel2.setSelected(true);
                groupLabel3.setSelected(false);
                showAwards(1);
                break;
            case R.id.group_num_3:
                if (groupLabel3.isSelected()) {
                    return;
                }
                groupLabel1.setSelected(false);
                groupLabel2.setSelected(false);
                groupLabel3.setSelected(true);
                showAwards(2);
                break;
            case R.id.limit_day_show_tv:
                // statusText is given this listener only for ended competitions. The award page
                // opens only when the viewer is not a passerby, which is when awardState was set
                // to 5.
                if (awardState == 5) {
                    CompetitionAwardDubWorkActivity.start(this,competitionId);
                }
                break;
            case R.id.upload_button:
                SelectVideoToDubActivity.start(this,competitionId);
                break;
            case R.id.check_all_btn:
                // Converts the raw group maps into entries for the next page. A missing name or id
                // becomes an empty string instead of null.
                ArrayList<CompetitionGroupEntry> groupList = new ArrayList<>();
                if (groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        Map groupItem = groups.get(i);
                        String groupName = groupItem.get("groupName") == null ? "" : groupItem.get("groupName").toString();
                        String groupId = groupItem.get("groupId") == null ? "" : groupItem.get("groupId").toString();
                        groupList.add(new CompetitionGroupEntry(groupId, groupName));
                    }
                }
                // Passes the page's current state along so the all-works page can show the same
                // role, status and selected group.
                DubCompetitionAllWorkActivity.start(this,competitionId,judgeRule,joinState,actionType,joinUserCount,unjudgedCount,status,groupList,selectedGroupIndex);
                break;
            case R.id.to_competition_manage_btn:
                // The manager page gets account type "0" only for a status "3" competition with
                // judgeRule "1"; every other case sends "1".
                if (actionType == 1) {// 赛事管理
                    String accountType = "1";
                    if ("3".equals(status) && "1".equals(judgeRule)) {
                        accountType = "0";
                    }
                    ArrayList<CompetitionGroupEntry> competitionGroupList = new ArrayList<>();
                    if (groups != null) {
                        for (int i = 0; i < groups.size(); i++) {
                            Map groupItem = groups.get(i);
                            String groupName = groupItem.get("groupName") == null ? "" : groupItem.get("groupName").toString();
                            String groupId = groupItem.get("groupId") == null ? "" : groupItem.get("groupId").toString();
                            competitionGroupList.add(new CompetitionGroupEntry(groupId, groupName));
                        }
                    }
                    DubCompetitionNumberManagerActivity.start(this,competitionId,accountType,status,judgeRule,competitionGroupList);
                } else if (actionType == 2) {// 评委评分
                    CompetitionJudgesCommentDubActivity.start(this,competitionId);
                } else if (actionType == 3) {// 马上报名
                    // The join flow either asks for the competition number or goes straight to
                    // group selection, depending on joinType.
                    showJoinDialog();
                } else if (actionType == 4) {// 我的参赛作品
                    // Opens the current user's own works, with "我" as the display name and the
                    // stored user id.
                    CompetitionUserWorkListActivity.launch(this, competitionId, "我", SettingUtil.getUserId(), status);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A missing intent leaves competitionId null, and every later request would then send a null
     * id.
     */
    public final void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        competitionId = getIntent().getStringExtra("competitionId");
    }


    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        destroyed = true;
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void refreshData() {
        loadCompetitionDetail();
    }

    /**
     * A joinType of "1" asks for the competition number in a dialog that cannot be cancelled by
     * tapping outside. Input is capped at 12 upper-case characters, and confirming runs
     * verifyCompetitionNo. Any other non-null joinType goes straight to group selection.
     */
    public final void showJoinDialog() {
        if (joinType == null) {
            return;
        }
        if ("1".equals(joinType)) {// 需要输入大赛编号
            DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("需要输入大赛编号验证才能加入");
            View extendView = View.inflate(this, 2131493519, null);
            EditText inputEt = extendView.findViewById(R.id.code_input_et);
            inputEt.setHint("请输入大赛编号");
            inputEt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            inputEt.setFocusableInTouchMode(true);
            inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            builder.setExtendView(extendView);
            builder.setPositiveButton("确定", (dialog,which)-> verifyCompetitionNo(inputEt, dialog, which));
            builder.setIsCancelable(false);
            builder.setNegativeButton("取消", (dialog,which)-> dismissAndIgnore(dialog, which));
            builder.create().show();
        } else {
            showJoinChooser();
        }
    }

    /**
     * An empty group id returns before the spinner shows. Otherwise the reply comes back on
     * uiHandler with code 2, and a failure while building the request hides the spinner again.
     */
    public final void joinCompetition(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        showLoading(true,"请求中，请稍等...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("groupId", groupId);
            apiResponse.put("competitionId", competitionId);
            // The handler given here receives the reply under message code 2, and handleMessage
            // hides the spinner before dispatching.
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubapp.example/api/app/competition/dub/joinCompetition", uiHandler, 2,getHandler());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false,"");
        }
    }

    // 按大赛编号加入
    public final void joinCompetitionByNo(String competitionNo) {
        showLoading(true,"    请稍等    ");
        try {
            ApiResponse apiResponse= new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionNo", competitionNo);
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubapp.example/api/app/competition/dub/joinCompetitionByNo", uiHandler, 4,getHandler());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false,"");
        }
    }

    // 获取大赛详情
    public final void loadCompetitionDetail() {
        showLoading(true,"加载中，请稍等...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionId", competitionId);
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.dubapp.example/api/app/competition/dub/selectCompetitionById", uiHandler, 1,getHandler());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false,"");
        }
    }

    /**
     * Reached only after the confirmation dialog. The reply arrives under message code 3.
     */
    public final void startCompetition() {
        showLoading(true,"请求中，请稍等...");
        try {
            ApiResponse apiResponse= new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionId", competitionId);
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubapp.example/api/app/competition/dub/startCompetition", uiHandler, 3,getHandler());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false,"");
        }
    }

    /**
     * Does nothing without groups. With several groups the user picks one from a list, and with
     * exactly one the user confirms and joins the first group. Either path ends in
     * joinCompetition.
     */
    public final void showJoinChooser() {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        if (groups.size() > 1) {// 多个比赛分组
            if (groupPickerDialog == null) {
                DubExitDialog.Builder builder = new DubExitDialog.Builder(this);
                // The title includes the group count, so three groups produce a prompt that names
                // 3.
                builder.setTitle("大赛分成" + groups.size() + "个分组比赛，请选择分组。");
                ArrayList<String> groupNameList = new ArrayList<>();
                for (Map item : groups) {
                    // A group without a name is listed under a default label so that list
                    // positions still match groups.
                    String groupName = item.get("groupName") == null ? "默认分组" : item.get("groupName").toString();
                    groupNameList.add(groupName);
                }

                builder.setListData(groupNameList);
                groupPickerDialog = builder.create();


                builder.setListListener((parent, view, position, id)-> onGroupSelected(parent, view, position, id));
            }
            groupPickerDialog.show();
        } else {// 单个比赛分组
            GeneralUtils.showToastDialog(this, "", "确定加入当前大赛?", "取消", "确定", (dialog, which)-> joinFirstGroup(dialog, which));
        }
    }

    /**
     * On success the server's inner "code" decides the next step: "2" means the user must still
     * choose a group through showJoinChooser, and "0" means the user has joined, so the role
     * becomes contestant. Other inner codes change nothing. A login-required reply opens the login
     * popup anchored on mainList.
     */
    public final void handleJoinByNoResult(String responseString) {
        ApiResponse apiResponse = new ApiResponse(responseString);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            String code = (String) apiResponse.getOrDefault("code", "");
            if ("2".equals(code)) {
                showJoinChooser();
            } else if ("0".equals(code)) {
                userRole = 1;
                updateActionButtons();
            }
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(mainList);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * A successful join marks the viewer as a contestant and redraws only the bottom bar, without
     * reloading the details.
     */
    public final void handleJoinResult(String responseString) {
        ApiResponse apiResponse = new ApiResponse(responseString);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            userRole = 1;
            updateActionButtons();
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(mainList);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * On success the status becomes "0" locally, without a reload, and the start button is hidden.
     * The action button is widened to two thirds of the screen width, the same width
     * updateStatusView uses when no start button shows.
     */
    public final void handleStartResult(String responseString) {
        ApiResponse apiResponse = new ApiResponse(responseString);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            ToastUtil.showToast("成功开始大赛!");
            status = "0";
            startButton.setVisibility(View.GONE);
            LayoutUtils.setLayoutWidth(actionButton, (ScreenUtils.getScreenWidth() * 2) / 3);
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(mainList);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * The first call creates the adapter and its layout manager; later calls only swap the data.
     * Empty data shows the empty view in both paths. The award list shares mainList's recycled
     * view pool.
     */
    public final void showAwards(int groupIndex) {
        if (this.groups == null) {
            return;
        }
        List awardData = buildAwardList(groupIndex);
        if (this.awardAdapter == null) {
            this.awardAdapter = new CompetitionDetailAwardRcvAdapter(this, awardData);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setRecycleChildrenOnDetach(true);
            layoutManager.setAutoMeasureEnabled(true);
            awardList.setLayoutManager(layoutManager);
            awardList.setHasFixedSize(true);
            awardList.setRecycledViewPool(this.mainList.getRecycledViewPool());
            awardList.setAdapter(this.awardAdapter);
            awardList.setVisibility(View.VISIBLE);
            // On the first call with no awards the adapter still gets installed, and the empty
            // view replaces the list.
            if (awardData == null || awardData.isEmpty()) {
                emptyAwardView.setVisibility(View.VISIBLE);
                awardList.setVisibility(View.GONE);
            }
        } else {
            if (awardData == null || awardData.isEmpty()) {
                emptyAwardView.setVisibility(View.VISIBLE);
                awardList.setVisibility(View.GONE);
            } else {
                awardAdapter.setmData(awardData);
                emptyAwardView.setVisibility(View.GONE);
                awardList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing once the activity is finishing. An empty message keeps the dialog's previous
     * title: showLoading(true, "") right after a loading call leaves that loading text in place.
     */
    public final void showLoading(boolean show, String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, 2131821329);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(message)) {
                loadingDialog.setTitle(message);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    // 按大赛状态更新顶部状态栏、倒计时和开始大赛按钮
    public final void updateStatusView(String judgeResultType) {

        boolean showStartButton = false;
        switch (status) {
            case "0":
                if ("0".equals(judgeResultType)) {
                    // For a like-ranked running competition, inProgress is true only strictly
                    // between beginTime and endTime; outside that window the countdown is started.
                    // Example: beginTime 1000, currentTime 500 is outside, so the countdown runs
                    // from 500 ms.
                    if (beginTime < currentTime && currentTime < endTime) {
                        inProgress = true;
                    } else {
                        inProgress = false;
                        hideTimerPanel();
                        startCountdown();
                    }
                } else {
                    // For score-ranked competitions, inProgress turns true as soon as the start
                    // time has passed.
                    inProgress = timeToStart < 0;
                }
                updateContactButton();
                break;
            case "1":
                hideTimerPanel();
                break;
            case "2":
                hideTimerPanel();
                break;
            case "3":
                if ("0".equals(judgeResultType)) {
                    // A like-ranked status "3" competition whose start is still ahead gets the
                    // countdown.
                    if (timeToStart > 0) {
                        hideTimerPanel();
                        inProgress = false;
                        startCountdown();
                    }
                } else if (userRole == 2 && judges != null && judges.size() >= 3) {// 发起者且评委不少于三人时可开始大赛
                    awardState = 0;
                    showStartButton = true;
                }
                break;
            case "-1":
                statusContainer.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                // Anyone other than a passerby gets a wider banner that leads to the award works;
                // a passerby sees a half-width banner with no listener.
                if (userRole != 0) {
                    LayoutUtils.setLayoutWidth(statusText, (ScreenUtils.getScreenWidth() * 2) / 3);
                    statusText.setText("大赛已结束，查看获奖作品");
                    statusText.setOnClickListener(this);
                    awardState = 5;
                } else {
                    LayoutUtils.setLayoutWidth(statusText, ScreenUtils.getScreenWidth() / 2);
                    statusText.setText("大赛已结束");
                }
                countdownBar.setVisibility(View.GONE);
                actionContainer.setVisibility(View.GONE);
                updateContactButton();
                break;
            case "-2":
                // The waiting-for-scores banner is only shown for score rule "1". Other rules
                // leave the views unchanged for status "-2".
                if ("1".equals(judgeResultType)) {
                    statusContainer.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    LayoutUtils.setLayoutWidth(statusText, (ScreenUtils.getScreenWidth() * 2) / 3);
                    statusText.setText("大赛已结束，等待评委评分");
                    awardState = -1;
                    countdownBar.setVisibility(View.GONE);
                    actionContainer.setVisibility(View.GONE);
                    updateContactButton();
                }
                break;
            default:
                break;
        }

        if (showStartButton) {
            statusContainer.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(this);
        } else {
            startButton.setVisibility(View.GONE);
            LayoutUtils.setLayoutWidth(actionButton, (ScreenUtils.getScreenWidth() * 2) / 3);
        }

        updateActionButtons();

    }

    /**
     * The status and the role pick both actionType and the bottom bar layout. The creator block at
     * the end runs after the status branches and overrides them: a creator viewing status "-2"
     * first gets actionType 6, then 1.
     */
    public final void updateActionButtons() {

        if ("0".equals(status) || "3".equals(status)) {
            if (userRole == 0) {//路人
                actionType = 3;//马上报名
                actionContainer.setVisibility(View.VISIBLE);
                actionDivider.setVisibility(View.VISIBLE);
                actionPanel.setVisibility(View.GONE);
                actionButton.setOnClickListener(this);
            } else if (userRole == 1) {//选手
                // A contestant sees upload controls only while a "0" competition is in progress. A
                // negative remainingSubmits means more works may still be submitted.
                if (inProgress && "0".equals(status)) {
                    actionContainer.setVisibility(View.VISIBLE);
                    actionDivider.setVisibility(View.GONE);
                    actionPanel.setVisibility(View.VISIBLE);
                    if (remainingSubmits < 0) {
                        //提交作品样式
                        uploadButton.setVisibility(View.VISIBLE);
                        uploadHint.setText("您已报名，请提交配音作品");
                        uploadButton.setOnClickListener(this);
                        joinState = 1;
                    } else {
                        uploadButton.setVisibility(View.GONE);
                        uploadHint.setText("您已提交参赛作品，请等待比赛结果!");
                        joinState = 2;
                    }
                } else {//比赛未开始
                    actionContainer.setVisibility(View.VISIBLE);
                    actionDivider.setVisibility(View.GONE);
                    actionPanel.setVisibility(View.VISIBLE);
                    uploadButton.setVisibility(View.GONE);
                    uploadHint.setText("您已报名，请等待比赛开始后提交参赛作品");
                }
            } else if (userRole == 3) {//评委
                if ("0".equals(status)) {
                    actionType = 2;
                    actionContainer.setVisibility(View.VISIBLE);
                    actionDivider.setVisibility(View.VISIBLE);
                    actionPanel.setVisibility(View.GONE);
                    actionTitle.setText("点评参赛作品");
                    actionSubtitle.setText("（" + unjudgedCount + "未评分）");
                    actionButton.setOnClickListener(this);
                } else {
                    actionContainer.setVisibility(View.VISIBLE);
                    actionDivider.setVisibility(View.VISIBLE);
                    actionPanel.setVisibility(View.GONE);
                    actionTitle.setText("点评参赛作品 (等待大赛开始)");
                    actionSubtitle.setVisibility(View.GONE);
                    actionButton.setEnabled(false);
                }
            }

        }else if ("-2".equals(status)) {//公示阶段

            // The publicity stage sets joinState to 3 for every role.
            joinState = 3;

            if (userRole == 3) {//评委

                actionType = 2;//点评参赛作品
                actionContainer.setVisibility(View.VISIBLE);
                actionDivider.setVisibility(View.VISIBLE);
                actionPanel.setVisibility(View.GONE);
                actionTitle.setText("点评参赛作品");
                actionSubtitle.setText("（" + unjudgedCount + "未评分）");
                actionButton.setOnClickListener(this);

            } else {
                // 6 is not one of onClick's cases 1 to 4, and no listener is set in this branch.
                actionType = 6;
            }

        }else if ("-1".equals(status) && userRole == 1) {//大赛已结束，选手

            actionType = 4;//我的参赛作品
            actionContainer.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);
            actionPanel.setVisibility(View.GONE);
            actionTitle.setText("我的参赛作品");
            actionSubtitle.setVisibility(View.GONE);
            actionButton.setOnClickListener(this);

        }
        // The creator always gets the management entry, showing the participant count from the
        // detail response.
        if (userRole == 2) {//赛事管理员
            actionType = 1;//赛事管理
            actionContainer.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);
            actionPanel.setVisibility(View.GONE);
            actionTitle.setText("赛事管理");
            actionSubtitle.setText("（" + joinUserCount + "人参赛）");
            actionButton.setOnClickListener(this);
        }

    }


    /**
     * Main detail-response handler. It reads the fields with defaults, derives the counts, may
     * override the status, assigns the role, pushes the state to workAdapter, fills the texts and
     * the judges, runs updateStatusView, then builds the group switchers and shows the first
     * group. A login-required reply is ignored silently here; other failures show the server
     * message.
     */
    public final void parseCompetitionDetail(String responseString) {

        ApiResponse apiResponse = new ApiResponse(responseString);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {

            toDirectMessage = (int) apiResponse.getOrDefault("toDirectMessage", 1);
            int dubCountLimit = (int) apiResponse.getOrDefault("dubCountLimit", 1);//限定提交作品个数
            int userSubmitDubCount = (int) apiResponse.getOrDefault("userSubmitDubCount", 0);//用户提交的配音作品数量
            String competitionName = (String) apiResponse.getOrDefault("competitionName", "");
            competitionNo = (String) apiResponse.getOrDefault("competitionNo", "");
            joinType = (String) apiResponse.getOrDefault("joinType", "0");
            createId = (String) apiResponse.getOrDefault("createId", "");
            String posterPath = (String) apiResponse.getOrDefault("posterPath", "");
            String sponsor = (String) apiResponse.getOrDefault("sponsor", "");
            String description = (String) apiResponse.getOrDefault("competitionDesc", "");
            String ruleContent = (String) apiResponse.getOrDefault("competitionRule", "");

            judgeRule = (String) apiResponse.getOrDefault("judgeRule", "");//0：按点赞数排名 其他：按评委评分排名

            String joinIden = (String) apiResponse.getOrDefault("joinIden", "-1");
            String juryIden = (String) apiResponse.getOrDefault("juryIden", "-1");
            joinUserCount = (String) apiResponse.getOrDefault("joinUserCount", "0");
            status = (String) apiResponse.getOrDefault("status", "0");
            beginTime = (long) apiResponse.getOrDefault("beginTime", 0L);
            endTime = (long) apiResponse.getOrDefault("endTime", 0L);
            // Missing server time falls back to the device clock, so the countdown and end checks
            // then rely on the device time.
            currentTime = (long) apiResponse.getOrDefault("currentTime", new Date().getTime());

            int totalCount = (int) apiResponse.getOrDefault("totalCount", 0);
            int judgeCount = (int) apiResponse.getOrDefault("judgeCount", 0);
            // Example: totalCount 10 and judgeCount 4 give 6 unscored works.
            unjudgedCount = Math.abs(totalCount - judgeCount);
            // Example: a limit of 1 and 0 submitted give -1, so the upload button is shown.
            remainingSubmits = userSubmitDubCount - dubCountLimit;
            timeToStart = beginTime - currentTime;
            countdownMillis = timeToStart;

            // 点赞类大赛已过结束时间则视为已结束
            if ((endTime == 0 || endTime - currentTime < 0) && "0".equals(judgeRule)) {
                status = "-1";
            }
            // The creator check comes first, then the judge flag, then the contestant flag. If
            // none matches, userRole keeps its previous value, which starts as 0 (passerby).
            if (createId.equals(SettingUtil.getUserId())) {
                userRole = 2;
            } else {
                if ("0".equals(juryIden)) {//评委身份
                    userRole = 3;
                } else if ("0".equals(joinIden)) {//选手身份
                    userRole = 1;
                }
            }

            // The adapter receives the id, the status and the role before the dubs arrive through
            // showGroup.
            if (workAdapter != null) {
                workAdapter.setSourceId(competitionId);
                workAdapter.setPublishState(status);
                workAdapter.setViewMode(userRole);
            }

            // The poster path from the server is relative, so it is appended to a fixed media host
            // before loading.
            GlobalUtil.imageLoad(posterImage, "https://media.dubapp.example" + posterPath);
            titleText.setText(competitionName);
            sponsorText.setText(sponsor);
            descriptionText.setText(description);
            timeText.setText("开始时间：" + DateUtil.long2Str(beginTime, "yyyy年MM月dd日HH:mm") + "\n" + "结束时间：" + DateUtil.long2Str(endTime, "yyyy年MM月dd日HH:mm"));
            ruleText.setText(ruleContent);
            sectionTitle.setText("参赛作品");

            if ("0".equals(judgeRule)) {
                rulesHint.setText("参赛作品以获得点赞数从多到少排名，若点赞数一致则作品先发布领先名次");
            } else {
                rulesHint.setText("参赛作品以获得评委评分从高到低排名，若得分一致则作品先发布领先名次");
            }

            Object jurysObject = apiResponse.get("jurys");
            // The judges section becomes visible only for a non-empty list. A missing "jurys"
            // field leaves the previous judges value in place.
            if (jurysObject != null) {
                judges = (List) jurysObject;
                if (!judges.isEmpty()) {
                    judgesContainer.setVisibility(View.VISIBLE);
                    judgesList.setVisibility(View.VISIBLE);
                }
            }

            // Runs before the groups are parsed; updateStatusView and updateActionButtons do not
            // read groups.
            updateStatusView(judgeRule);

            Object groupObject = apiResponse.get("groups");
            if (groupObject != null) {
                groups = (List) groupObject;
                // With fewer than two groups both switchers are hidden. Otherwise the first three
                // groups are mapped onto the fixed tab and label pairs, and groups after index 2
                // get no entry.
                if (groups.size() < 2) {
                    groupSwitcher.setVisibility(View.GONE);
                    groupTabLayout.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < groups.size(); i++) {
                        Map groupItem = groups.get(i);
                        String name = groupItem.get("groupName") == null ? "" : groupItem.get("groupName").toString();
                        if (i == 0) {
                            group1Tab.setText(name);
                            groupLabel1.setText(name);
                            group1Tab.setOnClickListener(this);
                            groupLabel1.setOnClickListener(this);
                        } else if (i == 1) {
                            group2Tab.setText(name);
                            groupLabel2.setText(name);
                            group2Tab.setVisibility(View.VISIBLE);
                            groupLabel2.setVisibility(View.VISIBLE);
                            group2Tab.setOnClickListener(this);
                            groupLabel2.setOnClickListener(this);
                        } else if (i == 2) {
                            group3Tab.setText(name);
                            groupLabel3.setText(name);
                            group3Tab.setVisibility(View.VISIBLE);
                            groupLabel3.setVisibility(View.VISIBLE);
                            group3Tab.setOnClickListener(this);
                            groupLabel3.setOnClickListener(this);
                        }
                    }
                    groupSwitcher.setVisibility(View.VISIBLE);
                    groupTabLayout.setVisibility(View.VISIBLE);
                    // Both switchers start on the first group, matching the showGroup(0) call
                    // below.
                    groupLabel1.setSelected(true);
                    group1Tab.setSelected(true);
                }
                //默认显示第一组的配音作品
                showGroup(0);
            } else {
                groupSwitcher.setVisibility(View.GONE);
                groupTabLayout.setVisibility(View.GONE);
            }

        } else if (!ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * A null list or an out-of-range index returns without touching selectedGroupIndex. When a
     * passerby views an ended competition only the title is set, and no works are loaded. A group
     * without "dubs" leaves the grid's previous data in place.
     */
    public final void showGroup(int groupIndex) {
        if (groups == null || groupIndex >= groups.size()) {
            return;
        }
        selectedGroupIndex = groupIndex;

        if (groups.isEmpty() || ("-1".equals(status) && userRole == 0)) {
            sectionTitle.setText("参赛作品");
            return;
        }
        Map currentGroup = groups.get(groupIndex);
        List dubs = (List) currentGroup.get("dubs");
        if (dubs != null) {
            if (workAdapter != null) {
                workAdapter.setmData(dubs);
            }
        }
    }

    /**
     * The contact button stays hidden for passersby and for the creator. Every other role gets it
     * with this activity as the listener.
     */
    public final void updateContactButton() {
        if (userRole == 0 || userRole == 2) {
            return;
        }
        contactButton.setVisibility(View.VISIBLE);
        contactButton.setOnClickListener(this);
    }

    /**
     * Runs on uiHandler's thread: the first tick comes at once and each later one a second apart.
     * DateUtil's result is split on ":" into day, hour, minute and second fields. Example: 2500
     * shows three ticks (2500, 1500, 500), and the drop to -500 hides the bar and reloads the
     * details, which re-runs updateStatusView.
     */
    public final void startCountdown() {
        if (uiHandler == null) {
            return;
        }
        countdownBar.setVisibility(View.VISIBLE);
        statusContainer.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        final Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                String countdownString = DateUtil.secondsformatDays(countdownMillis);
                String[] countdownParts = countdownString.split(":");
                String remainingDays = countdownParts[0];
                String remainingHours = countdownParts[1];
                String remainingMinutes = countdownParts[2];
                String remainingSeconds = countdownParts[3];
                countdownDayView.setText(remainingDays);
                countdownHourView.setText(remainingHours);
                countdownMinuteView.setText(remainingMinutes);
                countdownSecondView.setText(remainingSeconds);
                countdownMillis -= 1000L;
                if (countdownMillis > 0) {
                    // The destroyed check stops the ticks after onDestroy, so no task keeps
                    // running against a closed page.
                    if (!destroyed && uiHandler!=null) {
                        uiHandler.postDelayed(this, 1000);
                    }
                } else {
                    // 倒计时结束后重新获取大赛详情
                    countdownBar.setVisibility(View.GONE);
                    loadCompetitionDetail();
                }
            }
        };
        uiHandler.post(countdownTask);
    }

    /**
     * Hides only the notice view; the countdown bar and the status banner are handled separately.
     */
    public final void hideTimerPanel() {
        noticeView.setVisibility(View.GONE);
    }

    /**
     * Returns the group's awards, followed by an extra entry of type 1 carrying medalCount
     * whenever that count is not "0". The result is null for a bad index, or when there are no
     * awards and medalCount is "0". Example: awards [a, b] with medalCount "3" give [a, b,
     * {type:1, medalCount:"3"}].
     */
    public final List buildAwardList(int groupIndex) {

        if (groups != null  && !groups.isEmpty() && groupIndex < groups.size()) {
            Map group = groups.get(groupIndex);
            List awards = (List) group.get("awards");
            List result = new ArrayList();
            String medalCount;
            if (group.get("medalCount") == null) {
                medalCount = "0";
            } else {
                medalCount = group.get("medalCount").toString();
            }
            if (awards != null && !awards.isEmpty()) {
                if (!"0".equals(medalCount)) {
                    result.addAll(awards);
                    Map medalHeader = new HashMap();
                    medalHeader.put("type", 1);
                    medalHeader.put("medalCount", medalCount);
                    result.add(medalHeader);
                    return result;
                } else {
                    // With no medal count the group's own list is returned rather than a new one,
                    // so the adapter holds the same instance that groups holds.
                    return awards;
                }
            }else {
                if ("0".equals(medalCount)) {
                    return null;
                }else {
                    if (awards != null) {
                        result.addAll(awards);
                    }
                    Map medalHeader = new HashMap();
                    medalHeader.put("type", 1);
                    medalHeader.put("medalCount", medalCount);
                    result.add(medalHeader);
                    return result;
                }
            }



        }
        return null;
    }

    /**
     * Each case clears the container and attaches one panel. The judge adapter is created on the
     * first visit to tab 1, and only when judges exist. The award list is built on the first visit
     * to tab 2 from group 0.
     */
    public final void switchPanel(int index) {
        switch (index) {
            case 0:
                tabContentContainer.removeAllViews();
                tabContentContainer.addView(detailHeader);
                break;
            case 1:
                tabContentContainer.removeAllViews();
                if (judgeAdapter == null) {
                    if (judges != null && !judges.isEmpty()) {
                        judgeAdapter = new CompetitionJudgesRcvAdapter(this, judges);
                        judgesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                        judgesList.setHasFixedSize(true);
                        judgesList.setAdapter(judgeAdapter);
                    }
                }
                tabContentContainer.addView(judgesPanel);
                break;
            case 2:
                tabContentContainer.removeAllViews();
                tabContentContainer.addView(groupPanel);
                if (awardAdapter == null) {
                    showAwards(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A user without a token gets the login popup. Entering the conversation needs both the user's
     * own directMessage flag at 0 and the competition's toDirectMessage at 0. Otherwise a dialog
     * shows the matching message from the user info and links to the level explanation. Example:
     * user allowed but toDirectMessage 1 shows the user's toDirectMessageTitle.
     */
    public final void contactOrganizer() {
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        if (TextUtils.isEmpty(userInfo.getUserToken())) {
            new LoginPopupWindow(this).show(mainList);
            return;
        }
        // 用户自身和大赛都允许私信时才进入会话
        boolean clientType = false;
        String alertMessage = "";
        if (userInfo.getDirectMessage() == 0) {
            clientType = true;
        } else {
            alertMessage = userInfo.getDirectMessageTitle();
        }
        if (clientType && toDirectMessage != 0) {
            alertMessage = userInfo.getToDirectMessageTitle();
            clientType = false;
        }
        if (clientType) {
            UserConversationActivity.start(this,createId,"大赛发起者");
        } else {
            GeneralUtils.showToastDialog(this, "温馨提示", alertMessage, "取消", "查看等级说明", (dialog, which)-> openLevelExplain(dialog, which));
        }

    }



    /**
     * Does nothing when the input service is unavailable or inactive.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (input == null) {
            return;
        }
        if (input.isActive()) {
            input.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity. Every message first hides the spinner. Code 0 shows a fixed string resource, and
     * codes 1 to 4 match the codes passed with each request.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            showLoading(false,"");
            switch (message.what) {
                case 0:
                    ToastUtil.showToast(2131755843);
                    break;
                case 1:// 获取大赛详情
                    parseCompetitionDetail(message.obj.toString());
                    break;
                case 2:// 用户参赛
                    handleJoinResult(message.obj.toString());
                    break;
                case 3:// 开始比赛
                    handleStartResult(message.obj.toString());
                    break;
                case 4:// 按大赛编号加入比赛结果
                    handleJoinByNoResult(message.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Action 0 counts one more submitted work and redraws the upload area: -1 becomes 0, which
     * hides the upload button and sets joinState 2. Action 1 closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubCompetitionEvent(DubCompetitionEvent event) {
        if (event.getAction() == 0) {
            remainingSubmits++;
            if (remainingSubmits < 0) {
                uploadButton.setVisibility(View.VISIBLE);
                uploadHint.setText("您已报名，请提交配音作品");
                joinState = 1;
            } else {
                uploadButton.setVisibility(View.GONE);
                uploadHint.setText("您已提交参赛作品，请等待比赛结果!");
                joinState = 2;
            }
        } else if (event.getAction() == 1) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionCloseEvent(CompetitionCloseEvent event) {
        // A close event of type 0 marks the competition as ended locally and rebuilds the status
        // and action views without a reload.
        if (event.getType() == 0) {
            status = "-1";
            if (workAdapter != null) {
                workAdapter.setPublishState("-1");
            }
            updateStatusView(judgeRule);
        }
    }

    /**
     * Shared negative-button handler that only closes the dialog.
     */
    public static void dismissAndIgnore(DialogInterface dialog, int position) {

        dialog.dismiss();
    }

    private void onStartConfirmed(DialogInterface dialog, int position) {
        dialog.dismiss();
        startCompetition();
    }

    /**
     * When a competition number is known, the input must match it exactly, and the dialog stays
     * open on a mismatch. When none is known, any input passes. Empty input closes the dialog
     * without sending a request.
     */
    private void verifyCompetitionNo(EditText inputEt, DialogInterface dialog, int position) {
        String inputString = inputEt.getText().toString();
        if (!TextUtils.isEmpty(competitionNo) && !competitionNo.equals(inputString)) {
            ToastUtil.showToast("请输入正确的大赛编号!");
            return;
        }
        hideKeyboard(inputEt);
        dialog.dismiss();
        if (!TextUtils.isEmpty(inputString)) {
            joinCompetitionByNo(inputString);
        }
    }

    /**
     * The position indexes groups directly, because the picker list was built from groups in the
     * same order.
     */
    private void onGroupSelected(AdapterView parent, View view, int position, long id) {
        groupPickerDialog.dismiss();
        String groupId = groups.get(position).get("groupId") == null ? "" : groups.get(position).get("groupId").toString();
        joinCompetition(groupId);
    }

    /**
     * Used when there is only one group: it confirms and then joins that group.
     */
    private void joinFirstGroup(DialogInterface dialog, int position) {
        dialog.dismiss();
        String groupId = groups.get(0).get("groupId") == null ? "" : groups.get(0).get("groupId").toString();
        joinCompetition(groupId);
    }

    /**
     * Closes the notice and opens the page that explains user levels, the path offered when
     * messaging is not allowed.
     */
    private void openLevelExplain(DialogInterface dialog, int position) {
        dialog.dismiss();
        HowToUpLevelActivity.launch(this);
    }
}
