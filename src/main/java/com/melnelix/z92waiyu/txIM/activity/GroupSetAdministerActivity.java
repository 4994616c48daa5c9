/*
 * Lets the user pick which group members are administrators and save that choice to the server.
 * initData reads the group id, then processLogic creates the pinyin comparator and requests the
 * member list. Each HTTP reply comes back to the main-thread handler under its own message code.
 * The member list is turned into sorted models on a pool thread, which then posts code 3 so the
 * adapter is built on the main thread. The save button opens a confirmation dialog, then posts the
 * selected ids; a successful reply broadcasts a group refresh event and closes the screen.
 */
package com.melnelix.z92waiyu.txIM.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.RefreshGroupInfoEvent;
import com.melnelix.z92waiyu.txIM.adapter.GroupSetAdministerSortAdapter;
import com.melnelix.z92waiyu.txIM.model.GroupMemberModel;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PinyinComparator;
import com.melnelix.z92waiyu.utils.PinyinUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SideBar;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

public class GroupSetAdministerActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private GroupSetAdministerSortAdapter adapter;
    private SideBar sideBar;
    private TextView overlayText;
    private LinearLayoutManager layoutManager;
    private List<GroupMemberModel> members;
    private EditText searchInput;
    private ImageView searchIcon;
    private ImageView clearButton;
    private PinyinComparator<GroupMemberModel> pinyinComparator;
    private LoadingMoreDialog loadingDialog;
    /**
     * Created during field initialisation on the main thread, so every message is handled there.
     * Code 1 carries the member-list reply, 2 the save reply, 3 means the background build of
     * members has finished, and 0 is treated as a timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    parseMemberListResponse(msg.obj.toString());
                    break;
                case 2:
                    dismissLoadingDialog();
                    String str = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(str);
                    if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
                        ToastUtil.showCenter(GroupSetAdministerActivity.this, "☺ 保存成功~");
                        // 更新群组
                        EventBus.getDefault().post(new RefreshGroupInfoEvent(1));
                        finish();
                    } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
                        ToastUtil.show(GroupSetAdministerActivity.this, R.string.error_code_10029);
                        // The login popup is anchored to the list view.
                        new LoginPopupWindow(GroupSetAdministerActivity.this).show(recyclerView);
                    } else {
                        ToastUtil.show(GroupSetAdministerActivity.this, "设置管理员失败，请稍候重试~");
                    }
                    break;
                case 3:
                    setupAdapterAndListeners();
                    break;
                case 0:
                    ToastUtil.show(GroupSetAdministerActivity.this, R.string.timeout_tx);
                    dismissLoadingDialog();
                    break;
            }
        }
    };
    /**
     * Set from the intent extra "groupId" and sent with both requests; it is null if the extra is
     * absent.
     */
    private String groupId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_set_administer;
    }

    @Override
    public void initData() {
        // 解析传入的群组ID
        readIntentGroupId();
    }

    @Override
    public void processLogic() {
        // This must run before loadGroupMembers because it creates pinyinComparator, which the
        // background build uses to sort members.
        setupTouchListener();
        // 加载群成员
        loadGroupMembers();
    }

    @Override
    public void initView() {
        initViews();
    }


    private void readIntentGroupId() {
        groupId = getIntent().getStringExtra("groupId");
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("设置管理员");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchInput = (EditText) findViewById(R.id.search_input_et);
        searchIcon = (ImageView) findViewById(R.id.search_icon_iv);
        clearButton = (ImageView) findViewById(R.id.clear_text_btn);
        // The save label is a TextView added into the title's right container, and the click
        // listener is on the container, so onClick sees R.id.title_right_rl rather than the label.
        RelativeLayout slideRl = findViewById(R.id.title_right_rl);
        TextView saveText = new TextView(this);
        saveText.setText("保存");
        saveText.setTextColor(
                getResources().getColor(R.color.v51_blue_105DFF));
        saveText.setTextSize(16f);
        slideRl.addView(saveText);
        sideBar = findViewById(R.id.side_bar);
        overlayText = findViewById(R.id.bar_overlay_tv);
        sideBar.setTextView(overlayText);
        slideRl.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void showLoadingDialog() {
        // The dialog is created lazily and cannot be cancelled by the user; the isShowing check
        // stops repeated calls from showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.MyDialog);
            loadingDialog.setTitle("请求处理中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 读取群成员
     */
    private void loadGroupMembers() {
        showLoadingDialog();
        // The title is set after showLoadingDialog because the dialog object only exists once that
        // call has created it.
        loadingDialog.setTitle("群员数据载入中...");
        try {
            ApiResponse requestJson = new ApiResponse();
            requestJson.put("currentTime", GlobalUtil.getCurrentTime());
            requestJson.put("groupId", groupId);
            // The encoded request is posted, and the decoded reply reaches the handler as message
            // code 1 under this screen's request tag.
            HttpUtil.sendPostEncodeAndResultDecode(requestJson.toEncodedString(), "https://api.app.example/api/app/group/groupUserList",
                    handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * 解析群成员结果
     *
     * @param str 获取到的结果
     */
    private void parseMemberListResponse(String str) {
        ApiResponse apiResponse = new ApiResponse(str);
        // On success the dialog stays open through the background build and is closed later in
        // setupAdapterAndListeners; on failure it is closed here.
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List dataList = apiResponse.getDataList();
            // 构建群成员列表
            buildMemberModels(dataList);
        } else {
            ToastUtil.show(this, R.string.get_data_error);
            dismissLoadingDialog();
        }
    }

    private void buildMemberModels(List dataList) {
        // Runs on a pool thread. Missing name, id or picture fields become "" and a missing state
        // becomes "1". State "0" is only logged and left out of the list, "2" goes to managerList
        // pre-selected with the label "管理员", and every other state becomes a regular member keyed
        // by first letter.
        ThreadManager.normalPool.execute(new Runnable() {
            @Override
            public void run() {
                String name, userId, headPicture, state;
                // members is replaced here on the pool thread, and the UI reads it only after
                // message 3 arrives.
                members = new ArrayList<>();
                List<GroupMemberModel> managerList = new ArrayList<>();
                for (int j = 0, len = dataList.size(); j < len; j++) {
                    Map map = (Map) dataList.get(j);
                    name = map.get("group_user_name") == null ? "" : map.get("group_user_name").toString();
                    userId = map.get("user_id") == null ? "" : map.get("user_id").toString();
                    // 头像
                    headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
                    // Defaulting to "1" sends an entry with no state to the default branch, so it
                    // becomes a regular, unselected member.
                    state = map.get("group_user_state") == null ? "1" : map.get("group_user_state").toString();
                    GroupMemberModel model = new GroupMemberModel();
                    model.setName(name);
                    model.setHeadPicture(headPicture);
                    model.setUserId(userId);
                    model.setState(state);
                    String chinesePinYin = PinyinUtils.getPingYin(name);
                    // A name with no pinyin is grouped under "#".
                    if (TextUtils.isEmpty(chinesePinYin)) {
                        // 名称无法获取拼音
                        switch (state) {
                            case "0": // 群主: [id:userId]
                                LogUtil.e("这是群主：" + userId);
                                break;
                            default:
                                model.setOnwer(false);
                                model.setLetters("#");
                                members.add(model);
                                break;
                            case "2":
                                model.setOnwer(true);
                                model.setLetters("管理员");
                                // The first manager goes in at index 0 and each later one at index
                                // 1, so managers A, B, C end up ordered A, C, B.
                                if (managerList.size() > 0)
                                    managerList.add(1, model);
                                else
                                    managerList.add(0, model);
                                break;
                        }

                    } else {
                        // The first pinyin character is upper-cased and kept only if it is A–Z; a
                        // pinyin starting with "3" is grouped under "#".
                        String pinyin = chinesePinYin.substring(0, 1).toUpperCase();
                        switch (state) {
                            case "0": // 群主: [id:userId]
                                LogUtil.e("这是群主：" + userId);
                                break;
                            default:
                                model.setOnwer(false);
                                if (pinyin.matches("[A-Z]")) {
                                    model.setLetters(pinyin.toUpperCase());
                                } else {
                                    model.setLetters("#");
                                }
                                members.add(model);
                                break;
                            case "2":
                                model.setOnwer(true);
                                model.setLetters("管理员");
                                if (managerList.size() > 0)
                                    managerList.add(1, model);
                                else
                                    managerList.add(0, model);
                                break;
                        }
                    }
                }
                // Only regular members are sorted. The managers are then put in front in their
                // insertion order, so the final list is managers followed by members in pinyin
                // order.
                Collections.sort(members, pinyinComparator);
                members.addAll(0, managerList);
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Runs on the main thread after message 3. The adapter is built over the members list itself,
     * so changes made through members show in the adapter.
     */
    private void setupAdapterAndListeners() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupSetAdministerSortAdapter(this, members);
        recyclerView.setAdapter(adapter);
        dismissLoadingDialog();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // findLetterPosition gives -1 when no row has that letter; otherwise the first
                // matching row is scrolled to the top.
                int position = adapter.findLetterPosition(s.charAt(0));
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        // +++++++++++++++++++++ 删除、重载要进行查询的内容, 改变X标的显示/隐藏++++++++++++++++++++++++
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 按拼音检索
                filterMembers(s.toString());
                // With an empty box the search icon shows and the clear button hides; any text
                // reverses this.
                if (s.length() == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (searchIcon.getVisibility() == View.VISIBLE) {
                        searchIcon.setVisibility(View.GONE);
                    }
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter.setMemberClickListener(new GroupSetAdministerSortAdapter.GroupMemberClickListener() {
            @Override
            public void onMemberClick(GroupMemberModel model, int position) {
                // position may index a filtered list, so the model is looked up in the full
                // members list instead. Filtered lists hold the same objects, so the lookup finds
                // the row that was tapped.
                int i = members.indexOf(model);
                GroupMemberModel operateModel = members.get(i);
                // Deselecting is always allowed. Selecting is refused while the adapter reports
                // three selected: with three chosen, tapping a fourth only shows the limit toast.
                // toggleSelection is still called in every case to refresh the row.
                if (operateModel.isOnwer()) {
                    operateModel.setOnwer(false);
                } else {
                    // 处理选中
                    if (adapter.getSelectedCount() == 3) {
                        ToastUtil.showCenter(GroupSetAdministerActivity.this, "\uD83D\uDE22 管理员人数已达上限~");
                    } else {
                        operateModel.setOnwer(true);
                    }
                }
                members.set(i, operateModel);
                // 切换选中
                adapter.toggleSelection(position);
            }
        });
    }

    private void filterMembers(String keyword) {
        // An empty keyword hands the adapter members itself. Otherwise a member matches if its
        // name contains the keyword, or if its first-letter spelling (as returned, lower-cased or
        // upper-cased) starts with it. Matches are re-sorted by pinyin, so managers no longer lead
        // in filtered results.
        List<GroupMemberModel> filterMembers = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            filterMembers = members;
        } else {
            filterMembers.clear();
            for (GroupMemberModel sortModel : members) {
                String name = sortModel.getName();
                if (name.contains(keyword) || PinyinUtils.getFirstSpell(name).startsWith(keyword)
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(keyword)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(keyword)) {
                    filterMembers.add(sortModel);
                }
            }
            Collections.sort(filterMembers, pinyinComparator);
        }
        // The adapter is given either the full members list or a new list of matches.
        adapter.setMembers(filterMembers);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_text_btn:
                // Emptying the box fires onTextChanged, which restores the full list and the
                // search icon.
                searchInput.setText("");
                break;
            case R.id.title_right_rl:
                List selectData = adapter.getSelectedUserIds();
                // Nothing is selected, so no confirmation dialog is shown and nothing is sent.
                if (selectData.size() == 0) {
                    ToastUtil.show(GroupSetAdministerActivity.this, "请选择要设置为管理员的群成员");
                    return;
                }
                LogUtil.e("selectData:" + selectData.toString());
                showConfirmDialog("", "确认更新群管理员？", "保存", "取消");
                break;
        }
    }

    private void showConfirmDialog(String title, String message, String okText, String cancelText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Save closes the dialog and then submits; cancel only closes it.
        builder.setPositiveButton(okText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitManagerSettings();
                    }
                });
        builder.setNegativeButton(cancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                });
        builder.create().show();
    }

    private void submitManagerSettings() {
        // This relies on loadingDialog already existing, which loadGroupMembers guarantees by
        // creating it when the screen loads.
        loadingDialog.setTitle("请求处理中...");
        showLoadingDialog();
        try {
            ApiResponse requestJson = new ApiResponse();
            requestJson.put("currentTime", GlobalUtil.getCurrentTime());
            requestJson.put("groupId", groupId);
            // The request carries the stored user's token along with the group id and the selected
            // user ids; the reply arrives as message code 2.
            requestJson.put("token", SettingUtil.getUserInfo(GroupSetAdministerActivity.this).getUserToken());
            requestJson.putList(adapter.getSelectedUserIds());
            HttpUtil.sendPostEncodeAndResultDecode(requestJson.toEncodedString(), "https://api.app.example/api/app/group/managerSetting",
                    handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * 设置外部打开入口
     */
    public static Intent getStartIntent(Context context, String groupId) {
        // Uses the same "groupId" key that readIntentGroupId reads, and leaves starting the
        // activity to the caller.
        Intent intent = new Intent(context, GroupSetAdministerActivity.class);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    /**
     * 隐藏键盘
     *
     */
    private void setupTouchListener() {
        // The comparator is created here so it exists before the background sort runs.
        pinyinComparator = new PinyinComparator<>();
        // Touching the list clears focus from the search box and hides the keyboard if the input
        // method is active. Returning false lets scrolling and item clicks carry on as normal.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    searchInput.clearFocus();
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                return false;
            }
        });
    }
}
