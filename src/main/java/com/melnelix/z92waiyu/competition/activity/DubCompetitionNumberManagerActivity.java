/*
 * Runs the organiser's management screen for one dubbing competition. It shows the paged list of
 * jurors and contestants, with an optional search by user name, and offers a status-dependent menu
 * to set entry videos per group, extend the deadline, invite judges, delete the competition or
 * close jury scoring. Each network call sends its reply to the shared handler with its own message
 * code; the handler routes the reply to a matching handle method and then hides the loading
 * dialog. The fields pageNo, loadMorePending, status and sortAdapter carry state between the
 * request methods and these reply handlers.
 */
package com.melnelix.z92waiyu.competition.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.CompetitionCloseEvent;
import com.melnelix.z92waiyu.base.event.CompetitionEvent;
import com.melnelix.z92waiyu.base.event.DubCompetitionEvent;
import com.melnelix.z92waiyu.base.model.MenuItemInfo;
import com.melnelix.z92waiyu.competition.adapter.CompetitionNumberSortAdapter;
import com.melnelix.z92waiyu.competition.modle.CompetitionGroupEntry;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CustomTagView;
import com.melnelix.z92waiyu.view.dialog.DubExitDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.dialog.WarningDoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.CompetitionExtendTimeSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.MenuItemOperationPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

/**
 * Shows and edits the members of the competition named by the competitionId extra. It also serves
 * as the click listener for the clear button and the top-right menu area.
 */
public class DubCompetitionNumberManagerActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    public EditText searchEdit;
    public RecyclerView recyclerView;
    public String competitionId;
    public String type;
    /**
     * The competition state, parsed from the "status" extra; it stays 0 when that extra is empty
     * or not a number. The value -1 hides the top-right menu button when the view is built, and
     * handleCloseResponse sets it to -1 after jury scoring is closed. The menu items and the
     * remove rules in onRemoveClick branch on this value.
     */
    public int status;
    public String judgeRule;
    public LoadingMoreDialog loadingDialog;
    public CompetitionNumberSortAdapter sortAdapter;
    /**
     * The 1-based page requested by loadCompetitionUsers. Load-more raises it before the request,
     * and a search resets it to 1. When the value is 1, the reply replaces the adapter's data
     * instead of appending to it.
     */
    public int pageNo = 1;
    /**
     * True only while a load-more request is waiting for a reply. This lets the network-error
     * branch of the handler roll back just the page increment that load-more made, and not a
     * page-1 reload or another request.
     */
    private boolean loadMorePending;
    public ImageView searchIcon, clearButton;
    public TwinklingRefreshLayout refreshLayout;
    /**
     * Groups received through the "list" extra. A null or empty list makes the video-setting menu
     * item open the video screen with no group, instead of showing a group chooser.
     */
    public ArrayList<CompetitionGroupEntry> groupEntries;

    @Override
    public int getLayoutId() {
        return R.layout.activity_in_dub_competition_number_manager;
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * Returns false so the touch is not consumed and the RecyclerView still scrolls. The only side
     * effect is dropping focus from the search box and closing its keyboard.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            searchEdit.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
        // Any touch on the list closes the keyboard the search box opened.
        recyclerView.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));
    }

    @Override
    public void initPageData() {
        loadCompetitionUsers();
        showGuideTipOnce();
    }

    @Override
    public void initView() {
        searchIcon = findViewById(R.id.competition_manager_search_icon);
        searchEdit = findViewById(R.id.competition_manager_edit);
        clearButton = findViewById(R.id.competition_manager_clear);
        recyclerView = findViewById(R.id.competition_manager_recycler_view);
        refreshLayout = findViewById(R.id.id_refreshLayout4);
        refreshLayout.setTargetView(recyclerView);
        // The more button and its click listener are added only when status is not -1. A status
        // that becomes -1 later does not remove them.
        if (status != -1) {
            ImageView rightMore = new ImageView(this);
            rightMore.setImageResource(R.drawable.in_ic_competition_end_times_more_todo);
            RelativeLayout rightLayout = findViewById(R.id.id_top_right_layout);
            rightLayout.setPadding(0, 0, 0, 0);
            rightLayout.addView(rightMore);
            rightLayout.setOnClickListener(this);
        }
        TextView topTitle = findViewById(R.id.jiu_two_top_title);
        topTitle.setText("赛事管理");
        GeneralUtils.setRcvDefaultAnim(recyclerView, false);
    }

    @Override
    public void onClick(View v) {
        // Both cases depend on listeners set in setListener and initView. The menu is rebuilt from
        // the current status on every tap, so it follows changes such as handleCloseResponse
        // setting status to -1.
        switch (v.getId()) {
            case R.id.competition_manager_clear:
                searchEdit.setText("");
                break;
            case R.id.id_top_right_layout: {
                List<MenuItemInfo> menuItems = new ArrayList<>();
                // Item ids "1" to "5" are the tags that onMenuItemSelected switches on. Example:
                // status 0 with judgeRule "1" gives items 1, 2 and 4; status 3 with judgeRule "1"
                // gives 1, 3 and 4; status -2 with judgeRule "1" gives 4 and 5. When status is -1
                // the list stays empty, but the popup is still shown.
                if (status != -1) {
                    if (status > -1) {
                        menuItems.add(new MenuItemInfo("1", R.drawable.in_icon_menu_setting_video, "参赛视频设置"));
                    }
                    if (status == 0) {
                        menuItems.add(new MenuItemInfo("2", R.drawable.in_icon_menu_extend_time, "延长比赛时间"));
                    }
                    if (status == 3 && "1".equals(judgeRule)) {
                        menuItems.add(new MenuItemInfo("3", R.drawable.in_icon_menu_invite_judges, "邀请评委"));
                    }
                    menuItems.add(new MenuItemInfo("4", R.drawable.in_icon_menu_delete_competition, "删除大赛", "#FF4954"));
                    if (status == -2 && "1".equals(judgeRule)) {
                        menuItems.add(new MenuItemInfo("5", R.drawable.in_ic_menu_close_competition, "关闭评委打分", "#FF4954"));
                    }
                }
                MenuItemOperationPopup popup = new MenuItemOperationPopup(this, menuItems);
                popup.setClickListener((id, pos) -> onMenuItemSelected(id, pos));
                popup.show(v);
            }
            break;
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends any load-more spinner for every reply, including replies that are not list
            // pages.
            if (refreshLayout != null) {
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case 1:
                    loadMorePending = false;
                    dispatchUserListResponse(DubCompetitionNumberManagerActivity.this, msg.obj.toString());
                    break;
                case 2:
                    dispatchDeleteResponse(DubCompetitionNumberManagerActivity.this, msg.obj.toString());
                    break;
                case 3:
                    dispatchExtendResponse(DubCompetitionNumberManagerActivity.this, msg.obj.toString());
                    break;
                case 4:
                    dispatchRemoveUserResponse(DubCompetitionNumberManagerActivity.this, msg.obj.toString(), msg.arg1);
                    break;
                case 5:
                    dispatchResendResponse(DubCompetitionNumberManagerActivity.this, msg.obj.toString(), msg.arg1);
                    break;
                case 6:
                    dispatchRemoveJuryResponse(DubCompetitionNumberManagerActivity.this, msg.obj.toString(), msg.arg1);
                    break;
                case 7:
                    dispatchCloseResponse(DubCompetitionNumberManagerActivity.this, msg.obj.toString());
                    break;
                // Example: load-more raised pageNo from 2 to 3 and the request then failed, so
                // pageNo returns to 2 and the next load-more asks for page 3 again. A failed
                // page-1 load leaves pageNo at 1.
                case 0:
                    if (loadMorePending && pageNo > 1) {
                        pageNo -= 1;
                    }
                    loadMorePending = false;
                    ToastUtil.showToast(R.string.retry_network_check_requests);
                    break;
            }
            // Runs after every message code, so each request's loading dialog is hidden whatever
            // the outcome.
            dispatchLoading(DubCompetitionNumberManagerActivity.this, false, "");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        showLoading(false, "");
        if (handler != null) {
            // Removing all callbacks also cancels the delayed guide-tip post from showGuideTipOnce
            // if it has not run yet.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Wires the clear button, load-more paging, the search-icon and clear-button swap, and the
     * keyboard search action. It must run after initView, because it uses the views found there.
     */
    public final void setListener() {
        clearButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page number advances before the request and is rolled back if the
                // request fails with a network error.
                pageNo += 1;
                loadMorePending = true;
                reloadUsers(DubCompetitionNumberManagerActivity.this);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box shows the search icon and hides the clear button. Any text hides
                // the icon and shows the clear button. Clearing the text does not reload the list;
                // only the keyboard search action does.
                if (s.length() == 0) {
                    getSearchIcon(DubCompetitionNumberManagerActivity.this).setVisibility(View.VISIBLE);
                    getClearButton(DubCompetitionNumberManagerActivity.this).setVisibility(View.GONE);
                } else {
                    if (getSearchIcon(DubCompetitionNumberManagerActivity.this).getVisibility() == View.VISIBLE) {
                        getSearchIcon(DubCompetitionNumberManagerActivity.this).setVisibility(View.GONE);
                    }
                    getClearButton(DubCompetitionNumberManagerActivity.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜索
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Pressing the keyboard's search key runs onSearchAction with whatever text the box holds
        // at that moment.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    /**
     * Copies the launch extras set by start into fields. Note that the "type" extra carries the
     * myRank argument.
     */
    public final void readIntentExtras() {
        competitionId = getIntent().getStringExtra("competitionId");
        type = getIntent().getStringExtra("type");
        judgeRule = getIntent().getStringExtra("judgeRule");
        groupEntries = getIntent().getParcelableArrayListExtra("list");
        String statusStr = getIntent().getStringExtra("status");
        // When parsing fails, the exception is only printed, and status keeps its previous value
        // (0 on a fresh activity).
        if (!TextUtils.isEmpty(statusStr)) {
            try {
                status = Integer.parseInt(statusStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Defaulting to "0" means every check for judgeRule "1" is false when the extra is
        // missing.
        if (TextUtils.isEmpty(judgeRule)) judgeRule = "0";
    }

    /**
     * Returning true marks the search action as handled. Other editor actions return false and
     * fall through to the default behaviour.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideSoftKeyboard();
            // Resetting to page 1 before loading makes the reply replace the list with the search
            // results, rather than append them to the pages already loaded.
            pageNo = 1;
            loadCompetitionUsers();
            return true;
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    public final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Requests one page of 20 members for the current pageNo and search text. The reply comes back
     * as message 1. Only a page-1 request shows the loading dialog; load-more relies on the
     * refresh layout's own spinner.
     */
    public final void loadCompetitionUsers() {
        if (pageNo == 1) {
            showLoading(true, "请求中，请稍等...");
        }
        try {
            String searchString = searchEdit.getText().toString();
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("competitionId", competitionId);
            // A non-empty search sends the text as userName. Without a search, juryData "0" is
            // sent instead, so the two parameters are never sent together.
            if (!TextUtils.isEmpty(searchString)) {
                response.put("userName", searchString);
            } else {
                response.put("juryData", "0");
            }
            response.putInt("pageno", pageNo);
            // This page size of 20 must match the size check in handleUserListResponse, which
            // turns load-more on only when a full page of 20 rows comes back.
            response.putInt("pagerows", 20);
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(),
                    "https://api.dubbing.example/api/app/competition/dub/selectCompetitionUser", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    @SuppressLint("WrongConstant")
    public final void onMenuItemSelected(String tag, int pos) {
        switch (tag) {
            case "1": //分组
                // With no groups, the video screen opens with a null group id; otherwise the user
                // picks a group first.
                if (groupEntries == null || groupEntries.isEmpty()) {
                    VideoSelectComfirmActivity.startWithGroup(this, competitionId, null);
                } else {
                    showGroupChooser();
                }
                break;
            case "2": { //延长比赛
                CompetitionExtendTimeSelectPopupWind popupWind = new CompetitionExtendTimeSelectPopupWind(this,
                        "延长比赛时间（最多15天）");
                popupWind.setClickListener(value -> showExtendConfirm(value));
                popupWind.show(recyclerView);
            }
            break;
            case "3": //邀请评委
                CompetitionJudgesSearchActivity.launch(this, competitionId);
                break;
            case "4": {//删除大赛
                WarningDoubleChoiceDialog dialog = new WarningDoubleChoiceDialog(this, R.style.BaseDialogStyle2);
                dialog.setMessage("大赛删除后将无法恢复，确定要删除大赛吗？");
                dialog.setPositiveButton("确定删除", this::confirmDeleteCompetition);
                dialog.setNegativeButton("取消", DubCompetitionNumberManagerActivity::dismissDialog);
                dialog.init();
                dialog.show();
            }
            break;
            case "5": {//关闭评委打分
                WarningDoubleChoiceDialog dialog = new WarningDoubleChoiceDialog(this, R.style.BaseDialogStyle2);
                dialog.setMessage(GeneralUtils.getString(R.string.in_competition_close_jury_warning));
                dialog.setPositiveButton(" 确认关闭", this::confirmCloseCompetition);
                dialog.setNegativeButton(" 我再想想", DubCompetitionNumberManagerActivity::keepDialog);
                dialog.init();
                dialog.show();
            }
            break;
        }
    }

    /**
     * Shows one list entry per group, using its label. The picked position is resolved again
     * against groupEntries in onGroupChosen.
     */
    public final void showGroupChooser() {
        if (groupEntries == null || groupEntries.isEmpty()) return;
        DubExitDialog.Builder builder = new DubExitDialog.Builder(this);
        builder.setTitle("请选择要设置参赛视频的分组");
        ArrayList<String> group = new ArrayList<>();
        for (CompetitionGroupEntry entry : groupEntries) {
            group.add(entry.getLabel());
        }
        builder.setListData(group);
        DubExitDialog dialog = builder.create();
        builder.setListListener((parent, view, position, id) -> onGroupChosen(dialog, parent, view, position, id));
        dialog.show();
    }

    private void onGroupChosen(DubExitDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // The bounds check guards against a position outside groupEntries. The group's name, not
        // its label, is passed on as the group id.
        if (position >= groupEntries.size() || position < 0) return;
        String groupId = groupEntries.get(position).getName();
        VideoSelectComfirmActivity.startWithGroup(this, competitionId, groupId);
    }

    @SuppressLint("InflateParams")
    public final void showGuideTipOnce() {
        FrameLayout rootView = findViewById(R.id.competition_fragment_root);
        RelativeLayout rightLayout = findViewById(R.id.id_top_right_layout);
        boolean showTip = SPUtils.getInstance().getBoolean("competitionManager", true);
        if (showTip) {
            handler.postDelayed(() -> showGuideTag(rootView, rightLayout), 800);
            SPUtils.getInstance().put("competitionManager", false);
        }
    }

    private void showGuideTag(FrameLayout rootView, RelativeLayout rightLayout) {
        CustomTagView customTagView = new CustomTagView(this, rootView, rightLayout, "更多赛事管理在这儿~");
        customTagView.setColors(R.drawable.in_bg_red_oval_3dp, R.color.white);
        customTagView.setMarginRight(8);
        customTagView.init();
    }

    /**
     * Sends the delete request as message 2; handleDeleteResponse then posts events and closes
     * this screen. If building the request throws, the dialog is hidden right away, because no
     * reply will arrive.
     */
    public final void deleteCompetition() {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("competitionId", competitionId);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.dubbing.example/api/app/competition/dub/delCompetition", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * Sends the chosen number of days as message 3. The days value is the string picked in the
     * extend-time popup and confirmed in showExtendConfirm.
     */
    public final void extendExpireTime(String days) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("competitionId", competitionId);
            response.put("days", days);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.dubbing.example/api/app/competition/dub/extensionExpireTime", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * Asks the server to send a juror their notice again. The row position travels as arg1 of
     * message 5, so handleResendResponse can mark that row.
     */
    public final void informJury(String userOrJudgeId, int pos) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("juryId", userOrJudgeId);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.dubbing.example/api/app/competition/dub/informJury", handler, 5, pos, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * Removes one contestant, using the tag from the adapter row as groupId. The position returns
     * as arg1 of message 4, so the reply removes the same row.
     */
    public final void removeGroupUser(String removeUserId, String tag, int pos) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("competitionId", competitionId);
            response.put("userId", removeUserId);
            response.put("groupId", tag);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.dubbing.example/api/app/competition/dub/removeGroupUser", handler, 4, pos, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * Removes one juror by juryId. The position returns as arg1 of message 6.
     */
    public final void removeJury(String juryId, int pos) {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("juryId", juryId);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.dubbing.example/api/app/competition/dub/removeJury", handler, 6, pos, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * Sends the request to close jury scoring as message 7. Only menu item "5" reaches it, and
     * that item is offered only for status -2 with judgeRule "1".
     */
    public final void closeCompetition() {
        showLoading(true, "请求中，请稍等...");
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("competitionId", competitionId);
            HttpUtil.sendPostEncode(response.buildParams(),
                    "https://api.dubbing.example/api/app/competition/dub/closeCompetition", handler, 7, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoading(false, "");
        }
    }

    /**
     * Marks section headers in place by writing a "letters" entry onto the first jury row
     * (identify "1") and onto the first contestant row (identify "0", or no identify at all) that
     * comes after it. It returns the same list, and null stays null. Example: identify values [1,
     * 1, 0, 0] with number 5 give row 0 "评委" and row 2 "参赛者（5人）". Each list passed in is labelled
     * on its own; a later page is labelled together with the rows already shown.
     */
    public final List<Map> labelRoleSections(@Nullable List<Map> dataList, int number) {
        if (dataList == null) return null;
        boolean hasLabelJury = false;
        for (int i = 0; i < dataList.size(); i++) {
            Map data = dataList.get(i);
            String role = data.get("identify") == null ? "0" : data.get("identify").toString();
            // A list whose first row is a contestant gets the contestant header on row 0 and
            // nothing else, so there is no jury header.
            if (i == 0 && "0".equals(role)) {
                data.put("letters", "参赛者（" + number + "人）");
                break;
            }
            // The first juror row takes the jury header. Rows with an identify other than "0" or
            // "1" are passed over without a label.
            if ("1".equals(role) && !hasLabelJury) {
                data.put("letters", "评委");
                hasLabelJury = true;
            } else if (hasLabelJury && "0".equals(role)) {
                data.put("letters", "参赛者（" + number + "人）");
                return dataList;
            }
        }
        return dataList;
    }

    /**
     * On success, sets status to -1 and posts CompetitionCloseEvent(0) for other screens. A
     * not-logged-in reply opens the login popup; any other failure shows the server message.
     */
    public final void handleCloseResponse(String msgStr) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showLongToast("已成功关闭评委打分!");
            status = -1; //修改比赛状态
            EventBus.getDefault().post(new CompetitionCloseEvent(0));
        } else if (ApiResponse.NOT_LOGIN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else ToastUtil.showLongToast(response.getMessage());
    }

    /**
     * Parses the reply to message 1. The total count from rowsall is shown in the contestant
     * header text. On page 1 this either builds the adapter or replaces its data; on later pages
     * it appends. Example: a page of 20 rows keeps load-more on, while a page of 13 rows turns it
     * off, since no further page can follow.
     */
    public final void handleUserListResponse(String msgStr) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            List dataList = response.getList();
            // A missing rowsall gives a count of 0, so the header reads 参赛者（0人）.
            int number = response.getValue("rowsall") == null ? 0 : (int) response.getValue("rowsall");
            if (pageNo == 1) {
                if (sortAdapter == null) {
                    // The adapter is created only on the first successful page-1 reply. That is
                    // also when it receives the status, its remove and resend listeners, and the
                    // optional foot view.
                    sortAdapter = new CompetitionNumberSortAdapter(this, (List) labelRoleSections(dataList, number), competitionId);
                    sortAdapter.setEmptyView(dataList == null || dataList.isEmpty());
                    sortAdapter.setMatchId(String.valueOf(status));
                    sortAdapter.setTrackListener((id, tag, pos) -> onRemoveClick(id, tag, pos));
                    sortAdapter.setClickListener((userOrJudgeId, pos) -> informJury(userOrJudgeId, pos));
                    // Only when type (the myRank extra) is "0" does the list get a footer row that
                    // opens the judge search, like menu item "3".
                    if ("0".equals(type)) {
                        View foot = View.inflate(this, R.layout.layout_item_judge_add_foot, null);
                        ((TextView) foot.findViewById(R.id.item_foot_text)).setText("邀请评委");
                        foot.setOnClickListener(this::onInviteClick);
                        sortAdapter.setFoot(foot);
                    }
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(sortAdapter);
                } else {
                    // A search or reload that returns page 1 replaces the whole list, relabelling
                    // from scratch.
                    sortAdapter.setEmptyView(dataList == null || dataList.isEmpty());
                    sortAdapter.setmData((List) labelRoleSections(dataList, number));
                }
            } else {
                if (sortAdapter != null) {
                    // Labelled with the rows already shown, so each section keeps one header.
                    List all = new ArrayList<>(sortAdapter.getData());
                    // The copy holds the same Map objects as dataList. So labels written while
                    // scanning the combined list land on the new rows that addAll appends next,
                    // while rows already shown keep their headers.
                    if (dataList != null) all.addAll(dataList);
                    labelRoleSections(all, number);
                    sortAdapter.addAll(dataList);
                }
            }
            // Load-more and auto load-more are set together from the size of the page just
            // received; an empty or null page turns both off.
            refreshLayout.setEnableLoadmore(dataList != null && dataList.size() >= 20);
            refreshLayout.setAutoLoadMore(dataList != null && dataList.size() >= 20);

        } else if (ApiResponse.NOT_LOGIN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else ToastUtil.showLongToast(response.getMessage());
    }

    private void onInviteClick(View v) {
        CompetitionJudgesSearchActivity.launch(this, competitionId);
    }

    public static void keepDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void confirmCloseCompetition(DialogInterface dialog, int which) {
        dialog.dismiss();
        closeCompetition();
    }

    /**
     * Called from the adapter's remove button. A tag of "1.11" marks a juror row, which can be
     * removed only when status is 1 or 3. Any other row is a contestant, which can be removed
     * unless status is 1. In every other case the tap does nothing.
     */
    private void onRemoveClick(final String removeNumberId, String tag, final int pos) {
        if ("1.11".equals(tag)) { //评委
            if (status == 1 || status == 3) {
                GeneralUtils.showToastDialog(this, "", "确定要将此评委移出大赛吗？",
                        "取消", "确定", (dialog, which) -> confirmRemoveJury(removeNumberId, pos, dialog, which));

            }
        } else if (status != 1) {
            GeneralUtils.showToastDialog(this, "", "确定要将此人移出大赛吗？",
                    "取消", "确定", (dialog, which) -> confirmRemoveGroupUser(removeNumberId, tag, pos, dialog, which));
        }
    }

    private void confirmRemoveGroupUser(String removeNumberId, String tag, int pos, DialogInterface dialog, int which) {
        dialog.dismiss();
        removeGroupUser(removeNumberId, tag, pos);
    }

    private void confirmRemoveJury(String juryId, int pos, DialogInterface dialog, int which) {
        dialog.dismiss();
        removeJury(juryId, pos);
    }

    private void confirmDeleteCompetition(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteCompetition();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Example: a value of "3" shows 确定延长3天(只能延迟一次). Confirming passes the same string unchanged to
     * extendExpireTime.
     */
    private void showExtendConfirm(String value) {
        GeneralUtils.showToastDialog(this, "", "确定延长" + value + "天(只能延迟一次)", "取消", "确定",
                (dialog, which) -> confirmExtendTime(value, dialog, which));
    }

    private void confirmExtendTime(String value, DialogInterface dialog, int which) {
        dialog.dismiss();
        extendExpireTime(value);
    }

    /**
     * On success, posts DubCompetitionEvent(1) and CompetitionEvent(2) so other screens can react,
     * then finishes this activity.
     */
    public final void handleDeleteResponse(String msgStr) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("已成功删除大赛!");
            EventBus.getDefault().post(new DubCompetitionEvent(1));
            EventBus.getDefault().post(new CompetitionEvent(2));
            finish();
        } else if (ApiResponse.NOT_LOGIN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else ToastUtil.showLongToast(response.getMessage());
    }

    @SuppressLint("WrongConstant")
    public final void handleExtendResponse(String msgStr) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("已成功延长大赛时间!");
        } else if (ApiResponse.NOT_LOGIN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else ToastUtil.showLongToast(response.getMessage());
    }

    /**
     * On success, marks the row at pos with isVisit and records the same flag in CacheUtils under
     * the key competitionId_juryId, with a lifetime argument of 600000. The adapter row is then
     * redrawn. A missing juryId makes the key end in an empty part.
     */
    public final void handleResendResponse(String msgStr, int pos) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showLongToast("重发通知成功!10分钟后可以再次重发通知!");
            if (sortAdapter != null) {
                Map data = (Map) sortAdapter.getDataForPosition(pos);
                String juryId = data.get("juryId") == null ? "" : data.get("juryId").toString();
                data.put("isVisit", true);
                CacheUtils.getInstance().put(competitionId + "_" + juryId, "isVisit", 600000);
                sortAdapter.notifyItemChanged(pos);
            }
        } else if (ApiResponse.NOT_LOGIN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else ToastUtil.showLongToast(response.getMessage());
    }

    /**
     * The row position came back from removeGroupUser through arg1, so it is read before the row
     * is removed.
     */
    public final void handleRemoveUserResponse(String msgStr, int pos) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("移除参赛者成功!");
            if (sortAdapter != null) {
                Map data = (Map) sortAdapter.getDataForPosition(pos);
                // If the removed row carried a section header, the header moves to the next row
                // first, replacing any label that row had. Example: when row 2 with 参赛者（5人） is
                // removed, row 3 takes that text and then becomes row 2.
                String tag = data.get("letters") == null ? "" : data.get("letters").toString();
                if (!TextUtils.isEmpty(tag)) {
                    Map target = (Map) sortAdapter.getDataForPosition(pos + 1);
                    if (target != null) target.put("letters", tag);
                }
                sortAdapter.remove(pos);
            }
        } else if (ApiResponse.NOT_LOGIN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else ToastUtil.showLongToast(response.getMessage());
    }

    public final void handleRemoveJuryResponse(String msgStr, int pos) {
        ApiResponse response = new ApiResponse(msgStr);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("移除评委成功!");
            // The position came back from removeJury through arg1 and is looked up before removal.
            if (sortAdapter != null) {
                Map data = (Map) sortAdapter.getDataForPosition(pos);
                String tag = data.get("letters") == null ? "" : data.get("letters").toString();
                if (!TextUtils.isEmpty(tag)) {
                    Map nextMap = (Map) sortAdapter.getDataForPosition(pos + 1);
                    if (nextMap != null) {
                        String nextLabel = nextMap.get("letters") == null ? "" : nextMap.get("letters").toString();
                        // The header moves only to an unlabelled next row. Example: when the sole
                        // juror at row 0 with 评委 is removed and row 1 already reads 参赛者（5人）, row 1
                        // keeps its own header and the jury header disappears with the juror.
                        if (TextUtils.isEmpty(nextLabel)) {
                            nextMap.put("letters", tag);
                        }
                    }
                }
                sortAdapter.remove(pos);
            }
        } else if (ApiResponse.NOT_LOGIN.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else ToastUtil.showLongToast(response.getMessage());
    }

    public final void showLoading(boolean ifShow, String msg) {
        // Once the activity is finishing it only hides an existing dialog. The dialog is created
        // lazily and reused, and an empty msg keeps the previous title.
        if (isFinishing()) {
            if (!ifShow && loadingDialog != null) loadingDialog.dismiss();
            return;
        }
        // The isShowing check keeps show from being called again on a dialog that is already up,
        // for example when several requests start back to back.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.danmuDialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (ifShow) {
            if (!TextUtils.isEmpty(msg)) {
                loadingDialog.setTitle(msg);
            }
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Static accessors and forwarders give the anonymous listeners and the handler a single route
     * into this activity's fields and methods; each simply reads, writes or calls the member it
     * names.
     */
    public static int getPageNo(DubCompetitionNumberManagerActivity activity) {
        return activity.pageNo;
    }

    public static ImageView getClearButton(DubCompetitionNumberManagerActivity activity) {
        return activity.clearButton;
    }

    public static ImageView getSearchIcon(DubCompetitionNumberManagerActivity activity) {
        return activity.searchIcon;
    }

    public static TwinklingRefreshLayout getRefreshLayout(DubCompetitionNumberManagerActivity activity) {
        return activity.refreshLayout;
    }

    public static void setPageNo(DubCompetitionNumberManagerActivity activity, int pageNo) {
        activity.pageNo = pageNo;
    }

    /**
     * Used by load-more after pageNo has been raised, so it fetches the next page with the current
     * search text.
     */
    public static void reloadUsers(DubCompetitionNumberManagerActivity activity) {
        activity.loadCompetitionUsers();
    }

    /**
     * Each dispatch method forwards the reply text, plus the position for codes 4 to 6, to the
     * handle method that matches the handler's message code.
     */
    public static void dispatchCloseResponse(DubCompetitionNumberManagerActivity activity, String message) {
        activity.handleCloseResponse(message);
    }

    public static void dispatchUserListResponse(DubCompetitionNumberManagerActivity activity, String message) {
        activity.handleUserListResponse(message);
    }

    public static void dispatchRemoveJuryResponse(DubCompetitionNumberManagerActivity activity, String message, int targetPos) {
        activity.handleRemoveJuryResponse(message, targetPos);
    }

    public static void dispatchRemoveUserResponse(DubCompetitionNumberManagerActivity activity, String message, int targetPos) {
        activity.handleRemoveUserResponse(message, targetPos);
    }

    public static void dispatchDeleteResponse(DubCompetitionNumberManagerActivity activity, String message) {
        activity.handleDeleteResponse(message);
    }

    public static void dispatchExtendResponse(DubCompetitionNumberManagerActivity activity, String message) {
        activity.handleExtendResponse(message);
    }

    public static void dispatchResendResponse(DubCompetitionNumberManagerActivity activity, String message, int targetPos) {
        activity.handleResendResponse(message, targetPos);
    }

    /**
     * The handler calls this with false after every message, which closes the dialog that the
     * request method opened.
     */
    public static void dispatchLoading(DubCompetitionNumberManagerActivity activity, boolean ifShow, String msg) {
        activity.showLoading(ifShow, msg);
    }

    /**
     * Launches this screen. Pass status as a decimal string, because readIntentExtras parses it
     * with Integer.parseInt. The myRank value becomes the type extra, which decides whether the
     * invite-judges footer is shown. A null context does nothing.
     */
    public static void start(Context context, String competitionId, String myRank, String status, String judgeRule, ArrayList<CompetitionGroupEntry> groupEntryArrayList) {
        if (context == null) return;
        Intent intent = new Intent(context, DubCompetitionNumberManagerActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("type", myRank);
        intent.putExtra("status", status);
        intent.putExtra("judgeRule", judgeRule);
        intent.putParcelableArrayListExtra("list", groupEntryArrayList);
        context.startActivity(intent);
    }
}
