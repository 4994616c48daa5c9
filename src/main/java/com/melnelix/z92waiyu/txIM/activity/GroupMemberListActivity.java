/*
 * Shows a chat group's member list, with a letter side bar and a search box, in one of two modes
 * chosen by the "type" extra. readIntentExtras must run before initViews, because the title and
 * header widgets depend on isBanMode. requestMemberList posts to the server, and replies come back
 * through the handler: what 1 carries the list response, which is parsed on
 * ThreadManager.normalPool, then what 3 builds the list on the main thread. In ban mode, picking a
 * member opens the ban-time screen; in normal mode, members can be invited, or removed after
 * confirmation, and the removal reply arrives as what 2. If any removal succeeded, a refresh event
 * is posted when the screen is destroyed.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.RefreshGroupInfoEvent;
import com.melnelix.z92waiyu.txIM.adapter.GroupMemberSortAdapter;
import com.melnelix.z92waiyu.txIM.model.GroupMemberModel;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PinyinComparator;
import com.melnelix.z92waiyu.utils.PinyinUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SideBar;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

/**
 * The WrongConstant suppression covers constant arguments passed to framework calls, such as the
 * RecyclerView orientation.
 */
@SuppressLint("WrongConstant")
public class GroupMemberListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private SideBar sideBar;
    private RecyclerView recyclerView;
    private EditText searchEdit;
    private ImageView clearIcon, searchIcon;
    private ImageView addIcon;
    private TextView titleView, cancelView;
    private LinearLayoutManager layoutManager;

    private PinyinComparator pinyinComparator;
    private GroupMemberSortAdapter adapter;

    private String groupId;
    /**
     * Holds the full sorted list used for display and as the source for search. It is rebuilt on a
     * background thread in parseMembers and read on the main thread only after message 3 arrives.
     */
    private List<GroupMemberModel> members;

    private LoadingMoreDialog loadingDialog;
    //有成员被移除时，退出页面时通知刷新群信息
    private boolean memberRemoved;
    //是从群禁言模式进入还是普通检视模式
    private boolean isBanMode;
    /**
     * Set from the response's "groupOnwerId" compared with the logged-in user id, and used to
     * decide whether the delete menu entry is shown.
     */
    private boolean isOwner;
    /**
     * Only ever set to true, during parsing, when the current user's own entry has state "2". It
     * is passed to the adapter and also gates member deletion.
     */
    private boolean isAdmin;
    /**
     * Server time from the list response, falling back to local time. The adapter receives it as
     * its reference time.
     */
    private long serverTime;

    /**
     * A type of "1" opens ban mode; any other value, including null, opens the normal member view.
     */
    public static Intent createStartIntent(Context context , String groupId, String type) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Called only from the search watcher, which is attached in setupList, so members has already
     * been built. An empty query shows the full list, keeping owner and admin entries at the top.
     * Any other query builds a new filtered list.
     */
    private void filterMembers(String queryInput) {
        List<GroupMemberModel> searchList = new ArrayList<>();
        if (TextUtils.isEmpty(queryInput)) {
            searchList = members;
        } else {
            searchList.clear();
            for (GroupMemberModel member : members) {
                String name = member.getName();
                // An entry matches on a plain substring of its name, or when the getFirstSpell
                // value starts with the query as typed, lowercased or uppercased. For example, if
                // getFirstSpell returns "ZS", the query "zs" matches through the lowercase
                // comparison.
                if (name.contains(queryInput) ||
                        PinyinUtils.getFirstSpell(name).startsWith(queryInput) ||
                        PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(queryInput) ||
                        PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(queryInput)
                ) {
                    searchList.add(member);
                }
            }
            // Filtered results are sorted again by pinyinComparator alone, so owner and admin
            // entries lose their top position while a query is active.
            Collections.sort(searchList, pinyinComparator);
        }
        adapter.setmData(searchList);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        String type = intent.getStringExtra("type");
        // Only the exact string "1" switches on ban mode; otherwise isBanMode keeps its default of
        // false.
        if("1".equals(type)) {
            isBanMode = true;
        }
    }

    /**
     * In ban mode, cancelView and addIcon are never created and no header click listener is set.
     * The code paths that touch them, updateSelectMode and the header case in onClick, are
     * therefore reachable only in normal mode.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_switch_language);
        if(isBanMode) {
            titleView.setText("禁言");
        } else {
            titleView.setText("群组成员");

            RelativeLayout headerLayout = findViewById(R.id.rl_video_layout);
            cancelView = new TextView(this);
            cancelView.setText("取消");
            cancelView.setTextColor(getResources().getColor(R.color.default_text_gray_color));
            cancelView.setTextSize(15);
            cancelView.setVisibility(View.GONE);
            headerLayout.addView(cancelView);

            addIcon = new ImageView(this);
            addIcon.setImageResource(R.drawable.group_member_more_bg);
            headerLayout.addView(addIcon);
            // The whole header layout takes the click, not just the added icon, and onClick routes
            // it by the rl_video_layout id.
            headerLayout.setOnClickListener(this);

        }
        recyclerView = findViewById(R.id.recyclerView);
        searchEdit = findViewById(R.id.et_layout);
        searchIcon = findViewById(R.id.iv_search);
        clearIcon = findViewById(R.id.iv_delete);
        sideBar = findViewById(R.id.sidrBar);
        TextView dialog = findViewById(R.id.title_layout_catalog);
        // The catalog TextView is handed to the side bar through setTextView.
        sideBar.setTextView(dialog);
        clearIcon.setOnClickListener(this);
    }

    private void initTouchListener() {
        // The comparator must exist before parseMembers and filterMembers run, since both sort
        // with it.
        pinyinComparator = new PinyinComparator();
        // The listener returns false, so the touch still reaches the RecyclerView and scrolling
        // works while the keyboard is hidden.
        recyclerView.setOnTouchListener((view, motion) -> hideKeyboardOnTouch(view, motion));
    }

    private void requestMemberList() {
        // The loading dialog stays up across the background parse and is dismissed in setupList,
        // or on a failure path.
        showLoadingDialog();
        loadingDialog.setTitle("群员数据载入中...");

        try {
            ApiResponse request = new ApiResponse();
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("groupId", groupId);
            request.put("token", SettingUtil.getUserToken());
            String requestString = request.toRequestString();
            // The reply is delivered to handler with what 1. If building the request throws, the
            // catch only dismisses the dialog.
            HttpUtil.sendPostEncodeAndResultDecode(requestString, "https://api.example/api/app/group/groupUserList",
                    handler, 1, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * Runs on the handler's thread. On success, owner status and server time are recorded before
     * parsing is handed off, so setupList sees them. On failure, the user gets the login-timeout
     * toast and the dialog closes.
     */
    private void handleGroupInfo(String jsonInfo) {
        ApiResponse response = new ApiResponse(jsonInfo);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            //获取当前群主的id
            String ownerId = "";
            if(response.get("groupOnwerId") == null) {
                ownerId = "";
            } else {
                ownerId = response.get("groupOnwerId").toString();
            }
            // The cast requires the stored "currentTime" value to be a Long; a value boxed as
            // another type would throw ClassCastException here.
            serverTime = (Long) response.getOrDefault("currentTime", GlobalUtil.getCurrentTime());
            if(ownerId.equals(SettingUtil.getUserInfo(this).getUserid())) {
                isOwner = true;
            } else {
                isOwner = false;
            }
            parseMembersAsync(response.getList());
        } else {
            ToastUtil.show(this, com.melnelix.z92waiyu.R.string.login_timeout);
            dismissLoadingDialog();
        }
    }

    private void parseMembersAsync(List list) {
        // Parsing runs off the main thread, and its completion is signalled back through handler
        // message 3.
        ThreadManager.normalPool.execute(() -> parseMembers(list));
    }

    /**
     * Each entry's missing fields take defaults: name "", id "", state "1", head picture "", sex
     * "0", login time 0. Entries with state "0" or "2" and a non-empty pinyin go to a separate
     * ownerAdmins list. All other entries are placed in a letter bucket.
     */
    private void parseMembers(List list) {
        members = new ArrayList<>();
        List<GroupMemberModel> ownerAdmins = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            String userState;

            String userName = "";
            if(map.get("group_user_name") == null) {
                userName = "";
            } else {
                userName = map.get("group_user_name").toString();
            }
            String userId = "";
            if(map.get("user_id") == null) {
                userId = "";
            } else {
                userId = map.get("user_id").toString();
            }

            if(map.get("group_user_state") == null) {
                userState = "1";
            } else {
                userState = map.get("group_user_state").toString();
            }

            String headPhotoUrl = "";
            if(map.get("headPicture") == null) {
                headPhotoUrl = "";
            } else {
                headPhotoUrl = map.get("headPicture").toString();
            }

            String stringSex = "";
            if(map.get("sex") == null) {
                stringSex = "0";
            } else {
                stringSex = map.get("sex").toString();
            }

            long loginTime;
            if(map.get("loginTime") == null) {
                loginTime = 0;
            } else {
                // The unboxing cast requires the map value to be a Long; an Integer login time
                // would throw ClassCastException.
                loginTime = (long) map.get("loginTime");
            }

            GroupMemberModel memberModel = new GroupMemberModel();
            memberModel.setName(userName);
            memberModel.setHeadPicture(headPhotoUrl);
            memberModel.setUserId(userId);
            memberModel.setState(userState); //记录群内身份
            memberModel.setSex(stringSex);
            memberModel.setLoginTime(loginTime);

            // The user's own entry is flagged as "me", and state "2" on that entry makes the user
            // an admin for this screen.
            if(userId.equals(SettingUtil.getUserId())) {
                memberModel.setMe(true);
                if(userState.equals("2")) {
                    isAdmin = true;
                }
            }
            String pinyin = PinyinUtils.getPingYin(userName);
            // A name whose pinyin is empty, including the default "", goes to the "#" bucket as an
            // ordinary member, even when its state is "0" or "2".
            if (TextUtils.isEmpty(pinyin)) {
                memberModel.setOnwer(false);
                memberModel.setLetters("#");
                members.add(memberModel);
            } else {
                // Safe because pinyin is non-empty in this branch; only the first character
                // decides the bucket.
                String str = pinyin.substring(0, 1).toUpperCase();
                if(userState.equals("0")) {
                    memberModel.setOnwer(true);
                    memberModel.setLetters("群主、管理员");
                    // State "0" entries are always inserted at the front of ownerAdmins.
                    ownerAdmins.add(0, memberModel);
                } else if(userState.equals("2")) {
                    memberModel.setOnwer(true);
                    memberModel.setLetters("群主、管理员");
                    // A state "2" entry goes to index 1 if the list is non-empty, otherwise to
                    // index 0. For arrival order admin A, state-0 O, admin B, the list grows [A],
                    // then [O, A], then [O, B, A].
                    if(ownerAdmins.size() > 0) {
                        ownerAdmins.add(1, memberModel);
                    } else {
                        ownerAdmins.add(0, memberModel);
                    }
                } else {
                    memberModel.setOnwer(false);
                    // Only a single letter A–Z gets its own bucket; digits and other characters
                    // fall into "#".
                    if (str.matches("[A-Z]")) {
                        memberModel.setLetters(str.toUpperCase());
                    } else {
                        memberModel.setLetters("#");
                    }
                    members.add(memberModel);
                }
            }
        }
        // Only ordinary members are sorted. In ban mode, ownerAdmins is dropped entirely, so those
        // entries are not listed and cannot be picked for banning.
        Collections.sort(members, pinyinComparator);
        if(!isBanMode) {
            members.addAll(0, ownerAdmins);
        }
        // Hands control back to the handler's thread, where case 3 calls setupList.
        handler.sendEmptyMessage(3);
    }

    /**
     * Builds the adapter from the parsed members, then wires the side bar, the search box and
     * avatar clicks. In ban mode, a member selection opens ChoiceBannedTimeActivity. In normal
     * mode, a header row that opens the invite screen is added instead.
     */
    private void setupList() {
        layoutManager = new LinearLayoutManager(this);
        // 设置RecyclerView为垂直方向显示
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // 创建Adapter
        adapter = new GroupMemberSortAdapter(this, members, isBanMode, isAdmin);
        adapter.setReferenceTime(serverTime);
        if(isBanMode) {
            adapter.setOnMemberSelectListener(new GroupMemberSortAdapter.OnMemberSelectListener() {
                @Override
                public void onMemberSelected(String userId) {
                    ChoiceBannedTimeActivity.start(GroupMemberListActivity.this, groupId, userId);
                }
            });
        } else {
            View head = View.inflate(this, R.layout.item_search_head_layout, null);
            head.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(GroupInviteMemberListActivity.createIntent(GroupMemberListActivity.this,  groupId));
                }
            });
            adapter.setHeader(head);
        }

        recyclerView.setAdapter(adapter);
        // The list is now shown, so the loading dialog started in requestMemberList ends here.
        dismissLoadingDialog();

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up. When
                // findPositionByLetter returns -1, the list does not scroll.
                int position = adapter.findPositionByLetter(s.charAt(0));
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        // 设置搜索框文字输入监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                filterMembers(name);
                // An empty box shows the search icon and hides the clear icon; any text does the
                // reverse.
                if (s.length() == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                    clearIcon.setVisibility(View.GONE);
                } else {
                    if (searchIcon.getVisibility() == View.VISIBLE) {
                        searchIcon.setVisibility(View.GONE);
                    }
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter.setOnAvatarClickListener(new GroupMemberSortAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(GroupMemberModel model, int position) {
                // The adapter position is carried through the confirm dialog and the request, so
                // the row can be removed after the server succeeds.
                showRemoveDialog(model.getUserId(), position);
            }
        });
    }

    /**
     * Built once, lazily, by togglePopupMenu, and then reused for every later header tap.
     */
    private PopupWindow menuPopup;
    /**
     * Builds the bottom menu. For users who are neither owner nor admin, the delete entry is
     * hidden, and its click handler repeats the same check. Dismissing the menu restores window
     * alpha to 1, undoing the 0.7 dimming applied in onClick.
     */
    private void showMoreMenu() {
        View popView = View.inflate(GroupMemberListActivity.this,
                R.layout.group_member_list_menu_layout, null);
        TextView addMember = popView.findViewById(R.id.add_group_member_tv);
        TextView delMember = popView.findViewById(R.id.del_group_member_tv);
        TextView cancelTv = popView.findViewById(R.id.menu_cancel_tv);
        //  普通成员不允许删除群组成员
        if(!isOwner && !isAdmin) {
            delMember.setVisibility(View.GONE);
        }

        menuPopup = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setAnimationStyle(R.style.BottomViewTheme_Defalut);
        menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        menuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        menuPopup.setFocusable(true);
        // Gives the popup a transparent background drawable.
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(GroupMemberListActivity.this, 1f);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuPopup.dismiss();
            }
        });
        addMember.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuPopup.dismiss();
                startActivity(GroupInviteMemberListActivity.createIntent(GroupMemberListActivity.this, groupId));
            }
        });
        delMember.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuPopup.dismiss();
                if(!isOwner && !isAdmin) {
                    ToastUtil.show(GroupMemberListActivity.this, "群主和管理员才有权限删除群员!");
                } else {
                    if(adapter != null) {
                        // Flips the adapter into select mode and puts the header into its delete
                        // state. A header tap or Back leaves that state.
                        adapter.setSelectMode(!adapter.isSelectMode());
                        updateSelectMode(true);
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        initViews();
        initTouchListener();
    }

    /**
     * Asks for confirmation before removing a member. "Yes" shows the loading dialog and posts
     * removeGroupUser for that user. "Cancel" only closes the dialog.
     */
    private void showRemoveDialog(String removeUserId, int position) {
        DoubleChoiceDialog choiceDialog = new DoubleChoiceDialog.Builder(this)
                .setMessage("是否把该用户移出该群？").setTitle("提示")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog();
                        loadingDialog.setTitle("请求处理中...");
                        try {
                            ApiResponse message = new ApiResponse();
                            message.put("currentTime", GlobalUtil.getCurrentTime());
                            message.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
                            message.put("groupId", groupId);
                            message.put("removeUserId", removeUserId);
                            String getMessageUrl = "https://api.example/api/app/group/removeGroupUser";

                            // The position is passed along with what 2, and handler case 2 reads
                            // it back from msg.arg1.
                            HttpUtil.sendPostEncode(message.toRequestString(), getMessageUrl, handler, 2, position, getRequestTag());
                        } catch (Exception e) {
                            // A failure while building the request only logs and closes the
                            // dialog; no request is sent.
                            e.printStackTrace();
                            dismissLoadingDialog();
                        }
                    }
                }).create();
        choiceDialog.show();
    }

    /**
     * By the time this runs, handler case 2 has already dismissed the loading dialog. On success,
     * memberRemoved is set so that onDestroy posts the refresh event. An exception from removeData
     * is logged and does not undo the success toast.
     */
    private void handleRemoveResult(String jsonInfo, int position) {
        ApiResponse response = new ApiResponse(jsonInfo);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("移除成功!");
            memberRemoved = true;
            try {
                adapter.removeData(position);
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
        } else {
            ToastUtil.show(this, com.melnelix.z92waiyu.R.string.login_timeout);
        }
    }

    // 触摸列表时收起软键盘
    private boolean hideKeyboardOnTouch(View view, MotionEvent event) {
        InputMethodManager inputKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports it is active, and focus is
        // cleared from the search box first.
        if (inputKeyboard.isActive()) {
            searchEdit.clearFocus();
            inputKeyboard.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        return false;
    }

    //显示加载动画
    private void showLoadingDialog() {
        // One dialog instance is created and then reused, with callers changing its title. It is
        // not cancelable, so it stays up until code dismisses it.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingMoreDialog(this, R.style.custom_dialog2);
            loadingDialog.setTitle("请求处理中...");
            loadingDialog.setCancelable(false);
        }
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    //关闭加载动画
    private void dismissLoadingDialog() {
        // A null check is needed because the error paths may run before any dialog has been
        // created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 判断是否曾处于选择联系人模式
        if (adapter != null && adapter.isSelectMode()) {
            adapter.setSelectMode(false);
            updateSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Switches the header between delete mode (title, Cancel shown, add icon hidden) and the
     * normal member title. It touches cancelView and addIcon, which exist only in normal mode.
     */
    private void updateSelectMode(boolean showRemove) {
        if(showRemove) {
            titleView.setText("删除群主成员");
            cancelView.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
        } else {
            titleView.setText("群组成员");
            cancelView.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_video_layout:
                // 判断是否曾处于选择联系人模式
                if(cancelView.getVisibility() == View.VISIBLE) {
                    if (adapter != null && adapter.isSelectMode()) {
                        adapter.setSelectMode(false);
                        updateSelectMode(false);
                    }
                } else {
                    // The first tap builds the popup; later taps dismiss the existing one, which
                    // is then shown again right away.
                    togglePopupMenu();
                    PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
                    menuPopup.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.iv_delete:
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list and the search icon.
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Never recreates the popup once it exists; its job then is only to dismiss the current one,
     * so onClick can show it again.
     */
    private void togglePopupMenu() {
        if (menuPopup == null) {
            showMoreMenu();
        } else {
            menuPopup.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_member_list_layout;
    }

    @Override
    public void loadData() {
        requestMemberList();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void onDestroy() {
        // A refresh event is posted only if at least one removal succeeded on this screen.
        if(memberRemoved) {
            EventBus.getDefault().post(new RefreshGroupInfoEvent(2));
        }
        super.onDestroy();
    }

    /**
     * Uses the Looper of the thread that creates the activity, which is the main thread, so all
     * cases run on it. Message codes: 0 is a network warning, 1 the member list reply, 2 the
     * removal reply with position in arg1, and 3 the end of background parsing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(GroupMemberListActivity.this, R.string.internet_warning);
                    dismissLoadingDialog();
                    break;
                case 1:
                    // The reply body is read with msg.obj.toString(), so obj must not be null for
                    // cases 1 and 2.
                    handleGroupInfo(msg.obj.toString());
                    break;
                case 2:
                    dismissLoadingDialog();
                    handleRemoveResult(msg.obj.toString(), msg.arg1);
                    break;
                case 3:
                    setupList();
                    break;
                default:
                    break;
            }
        }
    };
}
