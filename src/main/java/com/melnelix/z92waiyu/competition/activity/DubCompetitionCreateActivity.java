/*
 * Drives the screen that creates a dubbing competition. It collects a cover image, text fields, a
 * scoring mode, an entry limit, a begin and end time, and per-group videos, awards and certificate
 * counts. After submitForm validates the form and the user confirms, uploadFiles sends the cover
 * and award images, each tagged with an MD5 identifier. The upload result comes back to
 * uploadHandler as message 5, which matches the identifiers to set coverRemoteUrl and each award's
 * description. submitCompetition then posts the JSON request, and its reply arrives as message 1.
 * State shared across all of this is groupAwards, keyed by tab position, plus beginTime/endTime
 * and groupMode; child screens return their picks through EventBus events applied to the selected
 * group.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.androidkun.xtablayout.XTabLayout;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.AddAwardInfoEvent;
import com.melnelix.z92waiyu.base.event.AddCertificateInfoEvent;
import com.melnelix.z92waiyu.base.event.CompetitionEvent;
import com.melnelix.z92waiyu.base.event.VideoSelectEvent;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.competition.modle.AwardInfo;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.CustomDatePicker;

import com.lzy.imagepicker.ImagePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.net.PickerImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import track.DubPageTrack;
import upload.UploadCallback;

import api.ApiResponse;

import model.CompetitionGroup;

/**
 * @Description: 配音大赛发起 页面
 */
@DubPageTrack()
public class DubCompetitionCreateActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * View references bound in initView; they are null until then, so nothing below may touch them
     * earlier.
     */
    AppCompatImageView coverImage;
    TextView coverSelectText;
    RelativeLayout coverPlaceholder;
    TextView coverChangeText;
    EditText nameEdit;
    EditText sponsorEdit;
    EditText descEdit;
    TextView descCountText;
    /**
     * The rating and ranking rows form a two-way choice stored only in each row's selected state,
     * which submitForm checks and submitCompetition turns into judgeRule.
     */
    LinearLayout ratingScoreRow;
    LinearLayout rankScoreRow;
    TextView scoreRankText;
    EditText ruleEdit;
    TextView ruleCountText;
    /**
     * The one-work and multi-work rows work the same way; submitCompetition turns the selected one
     * into dubCountLimit 1 or 2.
     */
    LinearLayout oneWorkRow;
    LinearLayout multiWorkRow;
    TextView beginTimePlaceholder;
    TextView beginTimeText;
    LinearLayout beginTimeLayout;
    LinearLayout beginTimeRow;
    TextView endTimePlaceholder;
    TextView endTimeText;
    LinearLayout endTimeLayout;
    LinearLayout endTimeRow;
    /**
     * Flipped by clicks on groupSwitchRow in onClick, together with setGroupMode, so the switch
     * and groupMode stay in step.
     */
    Switch groupSwitch;
    LinearLayout groupContainer;
    TextView videoCountText;
    LinearLayout videoRow;
    TextView awardCountText;
    LinearLayout awardRow;
    TextView certificateCountText;
    LinearLayout certificateRow;
    TextView submitText;
    View groupSwitchRow;
    NestedScrollView scrollView;

    /**
     * Created only when setGroupMode(true) inflates the group sub-view; every read elsewhere is
     * guarded by groupMode.
     */
    private XTabLayout groupTabLayout;

    //选择的封面路径
    private String coverLocalPath;

    /**
     * Remote cover URL filled in by uploadHandler from the upload result and sent as posterPath in
     * submitCompetition.
     */
    private String coverRemoteUrl;

    /**
     * Created lazily on the first setLoadingState call and reused afterwards.
     */
    LoadingMoreDialog loadingDialog;

    /**
     * Routes network results by msg.what: 0 dismisses loading and reports failure, 4 and 5 map
     * uploaded file results back onto the cover and awards, and 1 handles the reply to the
     * competition submit request. Created during activity construction, so it handles messages on
     * the activity's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setLoadingState(false, "");
                    ToastUtil.showToast("请求失败，请重试!");
                    break;
                case 4:
                    Object map = msg.obj;
                    if (map == null) {
                        return;
                    }
                    // Parses the reply text; only a success code leads on to submitCompetition.
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        List<Map<String, Object>> list = response.getList();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> item = list.get(i);
                            // The returned fileName is the identifier sent up with each file. It
                            // is compared with MD5 of the cover path and, failing that, with MD5
                            // of each award image path plus its group key.
                            String identifyCode = item.get("fileName") == null ? "" : (String) item.get("fileName");
                            String filePath = item.get("filePath") == null ? "" : (String) item.get("filePath");
                            String coverIdentify = MD5Util.getStringMD5(getCoverPath());
                            if (identifyCode.equals(coverIdentify)) {
                                coverRemoteUrl = filePath;
                            } else {
                                // Searches every group. The break only leaves the current group's
                                // award loop, so the same identifier is still checked against
                                // later groups.
                                for (Map.Entry<Integer, CompetitionGroup> entry : groupAwards.entrySet()) {
                                    List<AwardInfo> awards = entry.getValue().getAwards();
                                    for (AwardInfo award : awards) {
                                        if (identifyCode.equals(MD5Util.getStringMD5(award.getImageUrl() + entry.getKey()))) {
                                            // The award's description field is reused to hold the
                                            // uploaded image URL; submitCompetition sends it as
                                            // awardPath.
                                            award.setDescription(filePath);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        submitCompetition();
                    } else {
                        ToastUtil.showToast("创建失败，请稍候重试~");
                        setLoadingState(false, "");
                    }
                    break;
                // Reply to the request sent by submitCompetition with code 1. On success it
                // notifies other screens with CompetitionEvent(2) and closes this one.
                case 1:
                    setLoadingState(false, "");
                    response = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                        ToastUtil.showToast("创建成功!");
                        EventBus.getDefault().post(new CompetitionEvent(2));
                        finish();
                    } else {
                        ToastUtil.showToast("创建失败!");
                    }
                    break;
                case 5:
                    Object object = msg.obj;
                    // Accepts only a List payload, which is what uploadFiles sends with code 5.
                    if (!(object instanceof List)) {
                        return;
                    }
                    List<UploadFileInfo> resultList = (List<UploadFileInfo>) object;
                    for (UploadFileInfo result : resultList) {
                        String identify = result.getFileName();
                        String resultUrl = result.getAccessUrl();
                        //本地封面
                        String coverIdentify = MD5Util.getStringMD5(getCoverPath());
                        // Same matching as case 4, but using the UploadFileInfo fields returned by
                        // the uploader. Example: an award image "/a.jpg" in group key 1 was sent
                        // as MD5("/a.jpg1"), so its result matches that award and no other.
                        if (identify.equals(coverIdentify)) {
                            coverRemoteUrl = resultUrl;
                        } else {
                            for (Map.Entry<Integer, CompetitionGroup> entry : groupAwards.entrySet()) {
                                List<AwardInfo> awards = entry.getValue().getAwards();
                                for (AwardInfo award : awards) {
                                    if (identify.equals(MD5Util.getStringMD5(award.getImageUrl() + entry.getKey()))) {
                                        award.setDescription(resultUrl);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Submission starts only after every returned file has been matched, so
                    // posterPath and awardPath are set by the time the request is built.
                    submitCompetition();
                    break;
            }
        }
    };

    /**
     * Launch helper; a null context is ignored rather than throwing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DubCompetitionCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dub_competition_create;
    }

    /**
     * Binds every view field, seeds the first group and sizes the cover area. Must run before any
     * click handler or event reads groupAwards.get(0).
     */
    @Override
    public void initView() {
        coverImage = findViewById(R.id.iv_cover_image);
        coverSelectText = findViewById(R.id.tv_cover_select);
        coverPlaceholder = findViewById(R.id.tv_cover_placeholder);
        coverChangeText = findViewById(R.id.tv_cover_change);
        nameEdit = findViewById(R.id.et_name);
        sponsorEdit = findViewById(R.id.et_sponsor);
        descEdit = findViewById(R.id.et_desc);
        descCountText = findViewById(R.id.tv_desc_count);
        ratingScoreRow = findViewById(R.id.row_option_rating);
        rankScoreRow = findViewById(R.id.row_option_ranking);
        scoreRankText = findViewById(R.id.tv_score_rank_switch);
        ruleEdit = findViewById(R.id.et_rule);
        ruleCountText = findViewById(R.id.tv_rule_count);
        oneWorkRow = findViewById(R.id.row_option_quantity_one);
        multiWorkRow = findViewById(R.id.row_option_quantity_two);
        beginTimePlaceholder = findViewById(R.id.tv_begin_time_placeholder);
        beginTimeText = findViewById(R.id.tv_begin_time);
        beginTimeLayout = findViewById(R.id.row_begin_time_content);
        beginTimeRow = findViewById(R.id.row_option_begin_time);
        endTimePlaceholder = findViewById(R.id.tv_end_time_placeholder);
        endTimeText = findViewById(R.id.tv_end_time);
        endTimeLayout = findViewById(R.id.row_end_time_content);
        endTimeRow = findViewById(R.id.row_option_end_time);
        groupSwitch = findViewById(R.id.sw_popup_style);
        groupContainer = findViewById(R.id.group_container);
        videoCountText = findViewById(R.id.tv_count_video);
        videoRow = findViewById(R.id.row_option_video);
        awardCountText = findViewById(R.id.tv_award_count);
        awardRow = findViewById(R.id.row_option_award);
        certificateCountText = findViewById(R.id.tv_certificate_count);
        certificateRow = findViewById(R.id.row_option_certificate);
        submitText = findViewById(R.id.tv_button_submit);
        groupSwitchRow = findViewById(R.id.row_option_group);
        scrollView = findViewById(R.id.nsv_content);
        TextView titleText = findViewById(R.id.tv_activity_name);
        View backView = findViewById(R.id.tv_return_content);
        titleText.setText("创建大赛");

        // The loop runs once, putting one empty group at key 0, which is the only group used while
        // group mode is off.
        for (int i = 0; i < 1; i++) {
            CompetitionGroup group = new CompetitionGroup();
            groupAwards.put(i, group);
        }

        View popupRule = findViewById(R.id.ll_image_layout);
        // The cover area height is half the screen width, e.g. 540 px on a 1080 px wide screen,
        // matching the 2:1 crop set in openImagePicker.
        LayoutUtils.setLayoutHeight(popupRule, ScreenUtils.getScreenWidth() / 2);

        backView.setOnClickListener(this);
    }

    @Override
    public void initContent() {
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // Attaches click, text-watcher and touch listeners after the base class's own event setup.
        setListener();
    }

    /**
     * Groups keyed by tab position 0 to 2. Key 0 holds the only group when ungrouped.
     * addDefaultGroup and deleteGroup keep the keys contiguous so that key equals selected tab
     * index.
     */
    private Map<Integer, CompetitionGroup> groupAwards = new HashMap<>();

    @Override
    public void initData() {
        // Clears the shared static video list so selections left from another screen do not leak
        // into this form.
        setSwipeBackEnable(false);
        TaskSelectVideoUtil.videoList.clear();
    }

    /**
     * Times in epoch milliseconds; 0 means not yet chosen, which the end-time picker and
     * submitForm both check.
     */
    long beginTime = 0;
    long endTime = 0;

    /**
     * True while the group tabs are shown; decides whether events and pickers use the selected tab
     * or key 0.
     */
    private boolean groupMode;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both cover buttons open the single-image cropper; request code 7 is matched in
            // onActivityResult.
            case R.id.tv_cover_change:
            case R.id.tv_cover_select:
                openImagePicker();
                ImagePicker.getInstance().setSelectLimit(1);
                startActivityForResult(new Intent(this, ImageGridActivity.class), 7);
                break;
            // scoreRankText's selected state mirrors the ranking choice, false for rating and true
            // for ranking.
            case R.id.row_option_rating:
                selectOption(ratingScoreRow, rankScoreRow);
                scoreRankText.setSelected(false);
                break;
            case R.id.row_option_ranking:
                selectOption(rankScoreRow, ratingScoreRow);
                scoreRankText.setSelected(true);
                break;
            case R.id.row_option_quantity_one:
                selectOption(oneWorkRow, multiWorkRow);
                break;
            case R.id.row_option_quantity_two:
                selectOption(multiWorkRow, oneWorkRow);
                break;
            case R.id.row_option_group://分组
                if (groupSwitch.isChecked()) {
                    groupSwitch.setChecked(false);
                    setGroupMode(false);
                } else {
                    groupSwitch.setChecked(true);
                    setGroupMode(true);
                }
                break;
            case R.id.row_option_begin_time://开始
                // The earliest start is three hours ahead, truncated to the whole hour by
                // formatting to "yyyy-MM-dd HH" and parsing back. Example: 10:25 becomes 13:25,
                // then 13:00. On a ParseException the untruncated value is kept.
                long now = GlobalUtil.getCurrentTime() + (3 * 3600 * 1000);//3小时后
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA);
                try {
                    Date date = sdf.parse(sdf.format(now));
                    now = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If an earlier begin time was already chosen, the lower bound stays at it so the
                // current value remains selectable; the window spans 30 days.
                long minDate = beginTime == 0 ? now : Math.min(beginTime, now);
                // 3600*24*30 is 2,592,000 as an int; multiplying by 1000L makes the product a long
                // (2,592,000,000), which would not fit in an int.
                long maxDate = minDate + 3600 * 24 * 30 * 1000L;
                CustomDatePicker scheduleDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
                    @Override
                    public void onTimeSelected(long timestamp) {
                        setBeginTime(timestamp);
                    }
                }, minDate, maxDate, false);
                scheduleDatePicker.setScrollLoop(false);
                // The picker opens on the chosen begin time, or on the earliest allowed hour if
                // none is set.
                long curTime = beginTime != 0 ? beginTime : now;
                scheduleDatePicker.show(curTime, view);
                break;
            case R.id.row_option_end_time:
                // The end range is derived from the begin time, so that must be set first.
                if (beginTime == 0) {
                    ToastUtil.showToast("请先选择开始时间!");
                    return;
                }
                // The end must be between one day and 30 days after the begin time. A previously
                // chosen end that is earlier than begin+1 day lowers the minimum to itself, so it
                // can still be shown.
                minDate = beginTime + (1) * 3600 * 24 * 1000L;
                minDate = endTime == 0 ? minDate : Math.min(endTime, minDate);
                maxDate = beginTime + 3600 * 24 * 30 * 1000L;
                scheduleDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
                    @Override
                    public void onTimeSelected(long timestamp) {
                        setEndTime(timestamp);
                    }
                }, minDate, maxDate, false);
                scheduleDatePicker.setScrollLoop(false);
                curTime = endTime != 0 ? endTime : minDate;
                scheduleDatePicker.show(curTime, view);
                break;
            // Seeds the shared static list with the current group's videos for the selection
            // screen to edit. The result returns through onVideoSelectEvent.
            case R.id.row_option_video:
                TaskSelectVideoUtil.videoList.clear();
                int curTab = 0;
                if (groupMode) {
                    curTab = groupTabLayout.getSelectedTabPosition();
                }
                TaskSelectVideoUtil.videoList.addAll(groupAwards.get(curTab).getVideos());
                CompetitionVideoSelectMainActivity.start(this);
                break;
            case R.id.row_option_award:
                curTab = 0;
                if (groupMode) {
                    curTab = groupTabLayout.getSelectedTabPosition();
                }
                // Hands the selected group's award list to the award editor; the edited list comes
                // back through onAddAwardInfoEvent.
                DubCompetitionAwardActivity.start(this, groupAwards.get(curTab).getAwards());
                break;
            case R.id.row_option_certificate:
                curTab = 0;
                if (groupMode) {
                    curTab = groupTabLayout.getSelectedTabPosition();
                }
                // The certificate count is a string per group; the editor's result comes back
                // through onAddCertificateInfoEvent.
                DubCompetitionCertificateActivity.start(this, groupAwards.get(curTab).getMedalCount());
                break;
            case R.id.tv_button_submit:
                submitForm();
                break;
            case R.id.tv_return_content:
                confirmLeave();
                break;
        }
    }

    /**
     * Hides the keyboard when the scroll area is touched; returning false lets the scroll view
     * still handle the touch.
     */
    private boolean onScrollTouch(View view, MotionEvent motionEvent) {
        hideSoftKeyboard();
        return false;
    }

    /**
     * Turning on inflates the tab bar with two tabs and makes key 1 a fresh group, so group 0
     * keeps whatever was entered ungrouped. Turning off removes the tab views, shows group 0's
     * summary and drops every key above 0.
     */
    private void setGroupMode(boolean stat) {
        groupMode = stat;
        if (stat) {
            groupContainer.setVisibility(View.VISIBLE);
            // With a non-null root, View.inflate attaches the layout to groupContainer and returns
            // the container, so the lookups below search inside it.
            View layer = View.inflate(this, R.layout.sub_view_compet_group, groupContainer);
            groupTabLayout = layer.findViewById(R.id.tab_group);
            TextView addView = layer.findViewById(R.id.tv_add_group);
            EditText groupNameEdit = layer.findViewById(R.id.et_group_name);
            TextView deleteView = layer.findViewById(R.id.tv_delete_group);

            groupTabLayout.addTab(groupTabLayout.newTab().setText("默认分组" + 1));
            groupTabLayout.addTab(groupTabLayout.newTab().setText("默认分组" + 2));

            groupAwards.put(1, new CompetitionGroup());

            groupTabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(XTabLayout.Tab tab) {
                    int curTab = tab.getPosition();
                    // Ignores tab positions that have no group key yet.
                    if (curTab >= groupAwards.size()) {
                        return;
                    }
                    groupNameEdit.setText(groupAwards.get(curTab).getName());
                    GeneralUtils.setSelectionToEnd(groupNameEdit);
                    refreshGroupSummary(curTab);
                }

                @Override
                public void onTabUnselected(XTabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(XTabLayout.Tab tab) {

                }
            });
            addView.setOnClickListener(v -> {
                addDefaultGroup(deleteView, addView);
            });
            groupNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Saves each keystroke as the selected group's name. An empty name is stored
                    // but leaves the old tab label; submitForm rejects empty names in group mode.
                    int curTab = groupTabLayout.getSelectedTabPosition();
                    groupAwards.get(curTab).setName(s.toString());
                    if (s.length() == 0) {
                        return;
                    }
                    groupTabLayout.getTabAt(curTab).setText(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            deleteView.setOnClickListener(v -> {
                deleteGroup(groupNameEdit, addView, deleteView);
            });
            // Delete starts disabled and is enabled only by addDefaultGroup, so deletion is
            // possible only when three groups exist.
            deleteView.setEnabled(false);
        } else {
            groupContainer.setVisibility(View.GONE);
            groupTabLayout.removeAllTabs();
            groupContainer.removeAllViews();
            refreshGroupSummary(0);
            Collection<CompetitionGroup> values = groupAwards.values();
            if (values.size() > 1) {
                // Removes keys from size-1 down to 1, relying on contiguous keys. Example: with
                // three groups it removes keys 2 and 1, leaving key 0.
                for (int i = values.size() - 1; i > 0; i--) {
                    groupAwards.remove(i);
                }
            }
        }
    }

    /**
     * Adds the third tab at position 2 under key 2 and hides the add button, capping groups at
     * three. The put happens before select() so the tab listener finds the group.
     */
    private void addDefaultGroup(TextView deleteView, View addView) {
        addView.setVisibility(View.GONE);
        groupTabLayout.addTab(groupTabLayout.newTab().setText("默认分组"));
        groupAwards.put(2, new CompetitionGroup());
        groupTabLayout.getTabAt(2).select();
        deleteView.setEnabled(true);
    }

    /**
     * Removes the selected tab and its group, then shifts higher keys down so keys again equal tab
     * positions. Example: deleting tab 0 of three moves group 1 to key 0 and group 2 to key 1.
     * Selection moves to tab 1 after deleting the last tab, otherwise it stays at the same index.
     * Afterwards the add button returns and delete is disabled.
     */
    private void deleteGroup(EditText groupNameEdit, TextView addView, View deleteView) {
        int curTab = groupTabLayout.getSelectedTabPosition();
        groupTabLayout.removeTabAt(curTab);
        groupAwards.remove(curTab);
        if (curTab == 2) {
            groupTabLayout.getTabAt(1).select();
        } else {
            if (curTab == 0) {
                groupAwards.put(0, groupAwards.get(1));
                groupAwards.remove(1);
                groupAwards.put(1, groupAwards.get(2));
                groupAwards.remove(2);
            } else if (curTab == 1) {
                groupAwards.put(1, groupAwards.get(2));
                groupAwards.remove(2);
            }
            groupTabLayout.getTabAt(curTab).select();
        }
        // Reloads the name box and summary labels from the group that is now selected.
        groupNameEdit.setText(groupAwards.get(groupTabLayout.getSelectedTabPosition()).getName());
        GeneralUtils.setSelectionToEnd(groupNameEdit);
        refreshGroupSummary(groupTabLayout.getSelectedTabPosition());
        deleteView.setEnabled(false);
        addView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown on back press and on the back button; the passed callback closes the dialog and
     * finishes the activity.
     */
    private void confirmLeave() {
        GeneralUtils.showToastDialog(this, "", "本次编辑还未完成，是否要放弃编辑?", "继续编辑", "放弃", (dialog, which) -> onExitConfirmed(dialog, which));
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void setEndTime(long time) {
        endTime = time;
        endTimePlaceholder.setVisibility(View.GONE);
        endTimeLayout.setVisibility(View.VISIBLE);
        // Displays the chosen time as year, month, day and hour:minute.
        endTimeText.setText(DateUtil.long2Str(endTime, "yyyy年MM月dd日HH:mm"));
    }

    /**
     * Sets the begin time and clears a previously chosen end time if it falls outside begin+1 day
     * to begin+30 days. Example: begin at day 1 12:00 with end at day 1 20:00 clears the end,
     * because 20:00 is earlier than day 2 12:00.
     */
    private void setBeginTime(long time) {
        beginTime = time;
        beginTimePlaceholder.setVisibility(View.GONE);
        beginTimeLayout.setVisibility(View.VISIBLE);
        beginTimeText.setText(DateUtil.long2Str(beginTime, "yyyy年MM月dd日HH:mm"));
        if (endTime != 0 && (beginTime > endTime || (beginTime + 3600 * 24 * 1000L) > endTime || (beginTime + 3600 * 24 * 1000 * 30L) < endTime)) {
            endTimePlaceholder.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.GONE);
            endTime = 0;
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure with a toast and, for text
     * fields, focus. The trimmed name must be 1 to 20 characters. Every group needs at least one
     * video, and names are required only in group mode. Passing all checks leads to a confirm
     * dialog whose confirm action uploads the images.
     */
    private void submitForm() {
        if (TextUtils.isEmpty(coverLocalPath)) {
            ToastUtil.showToast("请上传大赛封面!");
            scrollView.scrollTo(0, 0);
            return;
        }

        String name = nameEdit.getText().toString().trim();
        if ((TextUtils.isEmpty(name)) || name.length() > 20) {
            ToastUtil.showToast("请填写大赛名称，20字以内");
            nameEdit.requestFocus();
            return;
        }

        String sponsor = sponsorEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sponsor)) {
            ToastUtil.showToast("请填写组织或单位名称");
            sponsorEdit.requestFocus();
            return;
        }

        String desc = descEdit.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            ToastUtil.showToast("请填写介绍内容");
            descEdit.requestFocus();
            return;
        }

        String rule = ruleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(rule)) {
            ToastUtil.showToast("请填写须知内容");
            ruleEdit.requestFocus();
            return;
        }

        if (!ratingScoreRow.isSelected() && !rankScoreRow.isSelected()) {
            ToastUtil.showToast("请选择一种打分方式!");
            return;
        }

        if (!oneWorkRow.isSelected() && !multiWorkRow.isSelected()) {
            ToastUtil.showToast("请选择参赛作品数量!");
            return;
        }

        if (beginTime == 0) {
            ToastUtil.showToast("请选择大赛开始时间!");
            return;
        }

        if (endTime == 0) {
            ToastUtil.showToast("请选择大赛结束时间!");
            return;
        }
        List<CompetitionGroup> groups = new ArrayList<>(groupAwards.values());
        for (CompetitionGroup group : groups) {
            if ((TextUtils.isEmpty(group.getName()) && groupMode)) {
                ToastUtil.showToast("请填写分组的名称!");
                return;
            }
            if (group.getVideos().size() == 0) {
                ToastUtil.showToast(groupMode ? ("请选择分组'" + group.getName() + "'的比赛视频!") : "请选择比赛视频!");
                return;
            }
        }

        GeneralUtils.showToastDialog(this, "操作提示", "确定提交创建大赛申请?", "再编辑一下", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                List<UploadFileInfo> files = new ArrayList<>();
                // The cover's identifier is MD5 of its local path. Each award's identifier is MD5
                // of its image path plus the group key, so one image used in two groups gets two
                // distinct identifiers. uploadHandler applies the same formulas to map results
                // back.
                files.add(new UploadFileInfo(MD5Util.getStringMD5(getCoverPath()), getCoverPath()));
                for (Map.Entry<Integer, CompetitionGroup> entry : groupAwards.entrySet()) {
                    List<AwardInfo> awards = entry.getValue().getAwards();
                    for (AwardInfo award : awards) {
                        files.add(new UploadFileInfo(MD5Util.getStringMD5(award.getImageUrl() + entry.getKey()), award.getImageUrl()));
                    }
                }
                uploadFiles(files);
            }
        });
    }

    /**
     * Builds the request from current form state. judgeRule is 1 for ranking and 0 for rating,
     * dubCountLimit is 2 or 1, and each group carries its videos and awards. Any exception, such
     * as a non-numeric video id in Integer.parseInt, is caught, which dismisses loading and shows
     * a failure toast.
     */
    private void submitCompetition() {
        setLoadingState(true, "正在上传数据...");
        try {
            String name = nameEdit.getText().toString().trim();

            String sponsor = sponsorEdit.getText().toString().trim();

            String desc = descEdit.getText().toString().trim();

            String rule = ruleEdit.getText().toString().trim();

            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", System.currentTimeMillis());
            response.put("competitionName", name);
            response.put("posterPath", coverRemoteUrl);
            response.put("sponsor", sponsor);
            response.put("beginTime", beginTime);
            response.put("endTime", endTime);
            response.put("competitionDesc", desc);
            response.put("competitionRule", rule);
            response.put("judgeRule", rankScoreRow.isSelected() ? 1 : 0);
            response.put("dubCountLimit", multiWorkRow.isSelected() ? 2 : 1);
            List<Map<String, Object>> groupList = new ArrayList<>();
            for (CompetitionGroup group : groupAwards.values()) {
                List<Map<String, Object>> awardsList = new ArrayList<>();
                for (int i = 0; i < group.getAwards().size(); i++) {
                    AwardInfo award = group.getAwards().get(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("awardName", award.getName());
                    map.put("awardDesc", award.getType());
                    map.put("awardCount", award.getCount());
                    // awardLevel is the award's 1-based position in the group's list, so list
                    // order defines rank.
                    map.put("awardLevel", i + 1);
                    map.put("awardPath", award.getDescription());
                    awardsList.add(map);
                }

                int[] videoIds = new int[group.getVideos().size()];
                for (int i = 0; i < group.getVideos().size(); i++) {
                    videoIds[i] = Integer.parseInt(group.getVideos().get(i).getVideoId());
                }
                Map<String, Object> groupMap = new HashMap<>();
                // An empty name falls back to the default label, which covers the single unnamed
                // group when grouping is off; an empty medal count is sent as 0.
                groupMap.put("groupName", TextUtils.isEmpty(group.getName()) ? "默认分组" : group.getName());
                groupMap.put("medalCount", TextUtils.isEmpty(group.getMedalCount()) ? 0 : Integer.parseInt(group.getMedalCount()));
                groupMap.put("videoIds", videoIds);

                // The awards key is left out entirely for a group with no awards.
                if (!awardsList.isEmpty()) {
                    groupMap.put("awards", awardsList);
                }

                groupList.add(groupMap);
            }
            response.setList(groupList);

            String json = response.toJson();
            // The handler and code 1 passed here are what case 1 of uploadHandler expects for the
            // reply.
            HttpUtil.sendPostEncode(json, "https://api.service.example/api/app/competition/dub/competitionSubmit", uploadHandler, 1, getTAG());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("上传数据:" + e.toString());
            setLoadingState(false, "");
            ToastUtil.show(this, "创建失败，请重试!");
        }
    }

    /**
     * Unsubscribes from events, clears the shared static video list and empties the image loader's
     * memory and disk caches; cache errors are only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TaskSelectVideoUtil.videoList.clear();
        try {
            ImageLoader.getInstance().clearMemoryCache();//清除缓存
            ImageLoader.getInstance().clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the shared list filled by the video selection screen into the current group and shows
     * the count against the limit of 50, e.g. "3/50".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        int count = TaskSelectVideoUtil.videoList.size();
        int curTab = 0;
        if (groupMode) {
            curTab = groupTabLayout.getSelectedTabPosition();
        }
        groupAwards.get(curTab).getVideos().clear();
        groupAwards.get(curTab).getVideos().addAll(TaskSelectVideoUtil.videoList);
        if (count == 0) {
            videoCountText.setSelected(false);
            videoCountText.setText("未设置");
        } else {
            videoCountText.setSelected(true);
            videoCountText.setText(count + "/50");
        }
    }

    /**
     * Null data means the awards were cleared; otherwise the current group's list is replaced and
     * its size shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAwardInfoEvent(AddAwardInfoEvent event) {
        int curTab = 0;
        if (groupMode) {
            curTab = groupTabLayout.getSelectedTabPosition();
        }
        if (event.getData() == null) {
            groupAwards.get(curTab).getAwards().clear();
            awardCountText.setSelected(false);
            awardCountText.setText("非必填");
        } else {
            groupAwards.get(curTab).getAwards().clear();
            groupAwards.get(curTab).getAwards().addAll(event.getData());
            awardCountText.setSelected(true);
            awardCountText.setText("已设置(" + groupAwards.get(curTab).getAwards().size() + "项)");
        }
    }

    /**
     * A count of "0" resets the label to not required; any other value is stored and shown as the
     * certificate count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCertificateInfoEvent(AddCertificateInfoEvent event) {
        int curTab = 0;
        if (groupMode) {
            curTab = groupTabLayout.getSelectedTabPosition();
        }
        groupAwards.get(curTab).setMedalCount(event.getCount());
        if ("0".equals(event.getCount())) {
            certificateCountText.setSelected(false);
            certificateCountText.setText("非必填");
        } else {
            certificateCountText.setSelected(true);
            certificateCountText.setText("已设置(" + groupAwards.get(curTab).getMedalCount() + "张)");
        }
    }

    /**
     * Makes two rows behave like a radio pair; clicking an already selected row does nothing.
     */
    private void selectOption(View selectView, View unSelectView) {
        if (selectView.isSelected()) {
            return;
        }
        selectView.setSelected(true);
        unSelectView.setSelected(false);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        @SuppressLint("WrongConstant") InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            // Without a focused view there is no window token to hide the keyboard from.
            if (getCurrentFocus() == null) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 图片选择
     */
    private void openImagePicker() {
        // Configures the shared picker singleton for one cropped rectangular image at 1080x540, a
        // 2:1 ratio matching the cover area set in initView.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(1080);
        imagePicker.setFocusHeight(1080 / 2);
        imagePicker.setOutPutX(1080);
        imagePicker.setOutPutY(1080 / 2);
    }

    /**
     * Does nothing while the activity is finishing. Empty tips keep the current title, and showing
     * twice does not stack dialogs.
     */
    private void setLoadingState(boolean isShow, String tips) {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.dialog_no_background);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(tips)) {
                loadingDialog.setTitle(tips);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the cover picker (request code 7) carrying items are used; the first
        // item's path becomes the cover.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 7) {
            List<ImageItem> selItemList = (List<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (selItemList == null || selItemList.isEmpty()) {
                return;
            }
            coverLocalPath = selItemList.get(0).path;
            GlobalUtil.displayFromSDCard(coverImage, coverLocalPath);
            coverPlaceholder.setVisibility(View.GONE);
            coverChangeText.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Registers this activity as click listener for every option row and attaches character
     * counters and the keyboard-hiding touch listener.
     */
    private void setListener() {
        coverSelectText.setOnClickListener(this);
        coverChangeText.setOnClickListener(this);
        ratingScoreRow.setOnClickListener(this);
        rankScoreRow.setOnClickListener(this);
        oneWorkRow.setOnClickListener(this);
        multiWorkRow.setOnClickListener(this);
        groupSwitchRow.setOnClickListener(this);
        beginTimeRow.setOnClickListener(this);
        endTimeRow.setOnClickListener(this);
        videoRow.setOnClickListener(this);
        awardRow.setOnClickListener(this);
        submitText.setOnClickListener(this);
        certificateRow.setOnClickListener(this);
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 1000, e.g. "12/1000"; this code only displays
                // the count and does not enforce it.
                descCountText.setText(String.valueOf(s.length()) + "/" + 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ruleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ruleCountText.setText(String.valueOf(s.length()) + "/" + 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        scrollView.setOnTouchListener((v, motionEvent) -> onScrollTouch(v, motionEvent));
    }

    /**
     * Back goes through the same discard confirmation as the back button.
     */
    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    /**
     * Uploads all files in one call. The list result is forwarded to uploadHandler as message 5 so
     * matching and submission happen on the handler's thread. A failure dismisses loading and
     * toasts directly from the callback.
     */
    private void uploadFiles(List<UploadFileInfo> fileInfo) {
        setLoadingState(true, "正在处理...");
        HttpUtil.sendFileByMoreToQCloud(fileInfo, new UploadCallback() {
            @Override
            public void onSuccess(List<UploadFileInfo> files) {
                uploadHandler.sendMessage(uploadHandler.obtainMessage(5, files));
            }

            @Override
            public void onSuccess(String key, String filePath) {

            }

            @Override
            public void onProgress(int code, long progress, long total) {

            }

            @Override
            public void onFail() {
                ToastUtil.showToast("创建失败，请稍候重试~");
                setLoadingState(false, "");
            }
        });
    }

    /**
     * 更新分组汇总
     */
    private void refreshGroupSummary(int curTab) {
        // Refreshes the video, award and certificate labels from the group at the given key; an
        // empty or "0" medal count counts as unset.
        int videoCount = groupAwards.get(curTab).getVideos().size();
        if (videoCount == 0) {
            videoCountText.setSelected(false);
            videoCountText.setText("未设置");
        } else {
            videoCountText.setSelected(true);
            videoCountText.setText(videoCount + "/50");
        }
        int awardCount = groupAwards.get(curTab).getAwards().size();
        if (awardCount == 0) {
            awardCountText.setSelected(false);
            awardCountText.setText("非必填");
        } else {
            awardCountText.setSelected(true);
            awardCountText.setText("已设置(" + awardCount + "项)");
        }
        String mCount = groupAwards.get(curTab).getMedalCount();
        if (TextUtils.isEmpty(mCount) || "0".equals(mCount)) {
            certificateCountText.setSelected(false);
            certificateCountText.setText("非必填");
        } else {
            certificateCountText.setSelected(true);
            certificateCountText.setText("已设置(" + mCount + "张)");
        }
    }

    /**
     * Returns the local cover path, the value hashed for the cover's upload identifier both when
     * sending and when matching results.
     */
    private String getCoverPath() {
        return coverLocalPath;
    }
}
