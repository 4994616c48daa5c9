/*
 * Lets the user pick one member of a group and returns that member's name and user ID to the
 * calling screen. Members are fetched page by page from the IM SDK's group manager, with the
 * logged-in user dropped. On a worker thread each member becomes a GroupMemberModel carrying an
 * index letter. After the last page, the shared memberList is sorted by pinyin and the handler
 * builds the list, side bar and search box on the main thread. Typing in the search box filters
 * memberList off the main thread and posts the result back to the adapter.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupMemberListAdapter;
import com.melnelix.z92waiyu.txIM.model.GroupMemberModel;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PinyinComparator;
import com.melnelix.z92waiyu.utils.PinyinUtils;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.view.customView.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.ItemClickListener;

import scheduler.Scheduler;

/**
 * 群成员选择界面
 */
public class GroupMemberSelectActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public ImageView searchIcon;
    public EditText sortEdit;
    public ImageView clearButton;
    public RecyclerView recyclerView;
    public SideBar sideBar;

    public LinearLayoutManager layoutManager;
    public List<GroupMemberModel> memberList;
    public GroupMemberListAdapter adapter;
    public PinyinComparator pinyinComparator;
    public String groupId;

    /**
     * Created without an explicit Looper, so it runs on the thread that creates the activity.
     * Message 0 reports a failed member fetch, and message 3, sent by sort(), builds the list once
     * all pages are in.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.mineitem_net_err);
                    break;
                case 3:
                    setAdapter();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_sort;
    }

    @Override
    public void initView() {
        searchIcon = findViewById(R.id.search_icon);
        sortEdit = findViewById(R.id.sort_edit);
        clearButton = findViewById(R.id.iv_clear_text);
        recyclerView = findViewById(R.id.rv_sort_Service);
        sideBar = findViewById(R.id.sidebar);
        TextView dialogTextView = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogTextView);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * groupId stays null if the caller passed no "groupId" extra, and loadGroupMembers uses it as
     * it is.
     */
    public final void readIntentExtras() {
        groupId = getIntent().getStringExtra("groupId");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_clear_text) {
            // Once setAdapter has run, clearing the text fires its TextWatcher, which restores the
            // full list and swaps the clear button back for the search icon.
            sortEdit.setText("");
        }
    }

    @Override
    public void initAudio() {
        this.setListener();
        // Seq 0 asks for the first page; later pages are requested from checkNextPage.
        loadGroupMembers(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setListener() {
        pinyinComparator = new PinyinComparator<GroupMemberModel>();
        // Touching the list takes focus from the search box and hides the keyboard; returning
        // false lets the RecyclerView still handle the touch for scrolling and clicks.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return false;
            }
            if (imm.isActive()) {
                sortEdit.clearFocus();
                imm.hideSoftInputFromWindow(sortEdit.getWindowToken(), 0);
            }
            return false;
        });
    }

    public final void setAdapter() {
        // Called from the handler after sort(). The adapter wraps memberList directly, so later
        // filter results replace its data through updateAdapter instead of a new adapter being
        // built.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupMemberListAdapter(this, memberList);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                GroupMemberModel model = adapter.getDataForPosition(position);
                Intent intent = new Intent();
                intent.putExtra("user_namecard_select", model.getName());
                intent.putExtra("user_id_select", model.getUserId());
                // The caller reads result code 3 and the two extras. The name is the nickname or,
                // when that is empty, the name card chosen in loadMembers.
                setResult(3, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            // Only the first character of the touched letter is used; -1 means no member has that
            // letter, so the list stays where it is.
            int position = adapter.findPositionByLetter(letter.charAt(0));
            if (position != -1) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        });
        sortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, including the change to empty text, which brings
                // back the full list.
                startFilterList(s.toString());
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
    }

    public final void startFilterList(String name) {
        // The name scan and pinyin work run on ThreadManager.normalPool, off the main thread.
        ThreadManager.normalPool.execute(() -> filterList(name));
    }

    private void filterList(String s) {
        List<GroupMemberModel> tempList = new ArrayList<>();
        // An empty query hands back memberList itself, already in pinyin order from sort(), with
        // no copy or re-sort.
        if (TextUtils.isEmpty(s)) {
            tempList = memberList;
        } else {
            tempList.clear();
            for (GroupMemberModel man : memberList) {
                String name = man.getName();
                // A member matches if the name contains the query, or if its PinyinUtils
                // first-spell string starts with the query as it is, lower-cased or upper-cased;
                // the query itself is never case-folded.
                if (name.contains(s) || PinyinUtils.getFirstSpell(name).startsWith(s)
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(s)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(s)) {
                    tempList.add(man);
                }
            }
            // Matches are gathered in memberList order and then sorted again with the same
            // comparator.
            Collections.sort(tempList, pinyinComparator);
        }
        List<GroupMemberModel> finalTempList = tempList;
        // The adapter is only touched on the main thread, through the poster from
        // getPostMainThread().
        OkHttpUtils.getInstance().getPostMainThread().post(() -> updateAdapter(finalTempList));
    }

    private void updateAdapter(List list) {
        adapter.setmData(list);
    }

    public final void loadGroupMembers(long seq) {
        // The 0 is the member filter passed to getGroupMemberList; seq picks the page, with 0 for
        // the first.
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, 0, seq,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                        List<V2TIMGroupMemberFullInfo> memberInfoList = new ArrayList<V2TIMGroupMemberFullInfo>();
                        for (int i = 0; i < v2TIMGroupMemberInfoResult.getMemberInfoList().size(); i++) {
                            // The logged-in user is left out of the selectable members.
                            if (!v2TIMGroupMemberInfoResult.getMemberInfoList().get(i).getUserID().equals(V2TIMManager.getInstance().getLoginUser())) {
                                memberInfoList.add(v2TIMGroupMemberInfoResult.getMemberInfoList().get(i));
                            }
                        }
                        // checkNextPage is evaluated as an argument before loadMembers runs, so
                        // the next page is already requested; only the page whose nextSeq is 0
                        // passes true and triggers the sort.
                        loadMembers(memberInfoList, checkNextPage(v2TIMGroupMemberInfoResult.getNextSeq()));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // Logged and reported with a network-error toast. If any page fails, the
                        // chain stops and the adapter is never built.
                        LogUtil.e("loadGroupMembers failed, code: " + code + "|desc: " + desc);
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    public final void loadMembers(List<V2TIMGroupMemberFullInfo> memberInfoList, final boolean isSort) {
        // memberList is created for the first page and every later page appends to the same list.
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        ThreadManager.normalPool.execute(() -> {
            int size = memberInfoList.size();
            for (int i = 0; i < size; i++) {
                V2TIMGroupMemberFullInfo user = memberInfoList.get(i);
                String name = "";
                // The nickname is used first; the group name card is the fallback when the
                // nickname is empty.
                if (TextUtils.isEmpty(user.getNickName())) {
                    name = user.getNameCard();
                } else {
                    name = user.getNickName();
                }
                String userId = user.getUserID();
                String headImg = user.getFaceUrl();
                GroupMemberModel sortModel = new GroupMemberModel();
                sortModel.setName(name);
                sortModel.setHeadPicture(headImg);
                sortModel.setUserId(userId);
                // The index letter is the first pinyin character upper-cased: pinyin starting with
                // "z" gives "Z", while an empty pinyin or a first character outside A-Z gives "#".
                String pinyin = PinyinUtils.getPingYin(name);
                if (TextUtils.isEmpty(pinyin)) {
                    sortModel.setOnwer(false);
                    sortModel.setLetters("#");
                    memberList.add(sortModel);
                } else {
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    sortModel.setOnwer(false);
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setLetters("#");
                    }
                    memberList.add(sortModel);
                }
            }
            if (isSort) {
                // Sorting goes through Scheduler and then the handler, so the adapter is built
                // only after the final page.
                Scheduler.execute(() -> sort());
            }
        });
    }

    private void sort() {
        // memberList is sorted in place; message 3 then calls setAdapter on the handler's thread.
        Collections.sort(memberList, pinyinComparator);
        handler.sendEmptyMessage(3);
    }

    public final boolean checkNextPage(long nextSeq) {
        // A nonzero nextSeq means more pages remain, so the next fetch starts now and false tells
        // loadMembers not to sort yet. Example: pages returning nextSeq 120 then 0 fetch twice and
        // sort only after the second.
        if (nextSeq != 0) {
            loadGroupMembers(nextSeq);
            return false;
        }
        return true;
    }
}
