/*
 * Lists fans or followed users, chosen by the isFans argument, so the host can pick one, with a
 * search box that filters by name. requestList posts the token, an optional keyword, the type and
 * the page through HttpUtil, and the handler routes the reply to handleListResponse. That method
 * builds or refills the adapter on page 1 and appends on later pages, 20 rows at a time. In share
 * mode, IM conversations fetched in initView arrive as handler message 2, are cached as maps, and
 * are put in front of the first page when no keyword is set. A tapped row goes to the host
 * activity through OnUserSelectListener as its user id plus the row serialised to JSON.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.adapter.UserFansSelectListAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.ConversationCallback;

import api.ApiResponse;

import listener.ItemClickListener;

/**
 * 选择粉丝或关注用户的列表
 */
public class UserFansOrFollowFragment extends ViewPagerFragment implements View.OnClickListener {

    private EditText searchEdit;
    private ImageView clearButton;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout loadingContainer;
    private PageLoadingView loadingView;
    private UserFansSelectListAdapter adapter;

    /* 会话监听 */
    private ConversationCallback conversationListener;
    /* 本地已登录用户会话 */
    private List<Map<String, Object>> localConversations;

    //搜索业务
    private String keyword; //搜索关键字

    //数据
    private List<Map<String, Object>> dataList;
    /**
     * Share mode fetches IM conversations and merges them at the head of the unfiltered first
     * page.
     */
    private boolean isShare; //是否分享场景
    /**
     * Sent as request type 1 when true and 0 otherwise.
     */
    private boolean isFans; //显示粉丝或者关注列表
    /**
     * Stepped back when a later page fails so a retry asks for the same page; page 1 is never
     * decremented.
     */
    private int pageNo = 1; //页数

    /**
     * Request results and the conversation list both arrive here, told apart by msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://成功
                    handleListResponse(msg.obj.toString());
                    break;

                case 0://失败
                    // The toast appears only when the failure carries a payload; the load-more
                    // spinner is stopped and a failed later page is stepped back, for example page
                    // 4 returns to 3.
                    if (msg.obj != null) ToastUtil.showToast(R.string.net_error);
                    if (refreshLayout != null) refreshLayout.finishLoadmore();
                    if (pageNo > 1) pageNo--;
                    break;

                case -1://网络请求失败
                    if (pageNo > 1) pageNo--;
                    // The failure code in arg1 goes along with the loading view, which is null
                    // after the first successful page has hidden it.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                //imsdk 会话列表
                case 2:
                    // The unchecked cast relies on message 2 carrying a V2TIMConversation list.
                    cacheConversations((List<V2TIMConversation>) msg.obj);
                    break;
            }
        }
    };
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnUserSelectListener listener;

    public UserFansOrFollowFragment() {
        // Required empty public constructor
    }

    /**
     * Both flags travel in the arguments Bundle, so they survive re-creation; onCreate reads them
     * back with false as the default.
     */
    public static UserFansOrFollowFragment newInstance(boolean isShare, boolean isFans) {
        UserFansOrFollowFragment fragment = new UserFansOrFollowFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShare", isShare);
        args.putBoolean("isFans", isFans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isShare = getArguments().getBoolean("isShare", false);
            isFans = getArguments().getBoolean("isFans", false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnUserSelectListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnUserSelectListener) {
            listener = (OnUserSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, so initView and the listeners run once per instance, which
        // also limits the conversation fetch to one request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_fans_list, container, false);
            initView(rootView);
            setupListeners();
        }
        return rootView;
    }

    private void initView(View rootView) {
        searchEdit = rootView.findViewById(R.id.search_edit);
        clearButton = rootView.findViewById(R.id.clear_button);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.twinkling_refresh);
        loadingContainer = rootView.findViewById(R.id.loading_container);

        refreshLayout.setFloatRefresh(true);
        // Pull-to-refresh is off, so page 1 is reloaded only by init, search and clear, while
        // load-more still reaches further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Ignored until a first page has set dataList.
                if (dataList != null) {
                    pageNo++;
                    requestList();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestList();
            }
        });

        if (isShare) {
            // Conversations are fetched only in share mode; the callback posts back to this
            // handler, where message 2 carries the conversation list for cacheConversations.
            conversationListener = new ConversationCallback(handler, 1, 2);
            // Asks the IM SDK for conversations from the start (seq 0), at most 500, in a single
            // request; if they arrive after the first page was built, they are merged only on a
            // later page-1 reload.
            V2TIMManager.getConversationManager().getConversationList(0L, 500, conversationListener);
        }
    }

    private void setupListeners() {
        //清除按钮点击
        clearButton.setOnClickListener(this);

        //设置软键盘搜索按钮
        searchEdit.setSingleLine();
        // Single-line input with the search action makes the keyboard's search key reach
        // onEditorAction.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box has text.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 软件盘搜索按钮监听
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false and are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //隐藏软键盘
            hideKeyboard();
            //重置状态
            keyword = searchEdit.getText().toString().trim();
            // The trimmed text becomes the keyword and the list restarts at page 1; an empty
            // keyword means no name filter is sent.
            pageNo = 1;
            //加载列表
            requestList();
            return true;
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        // Repeated calls do nothing once the field is null.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingContainer.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void hideKeyboard() {
        if (getActivity() == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) return;
        // Hides the keyboard only when there is a focused view whose window token can be used.
        if (inputMethodManager.isActive() && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_button) {
            // Re-requests only when a keyword was applied, so clearing text that was never
            // searched leaves the list as it is; the text is cleared either way, which hides the
            // button through the watcher.
            if (!TextUtils.isEmpty(keyword)) {
                keyword = "";
                pageNo = 1;
                requestList();
            }
            searchEdit.setText("");
        }
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) return;

        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            // Retry reissues the request with the current pageNo and keyword.
            loadingView.setOnReLoadClickListener(() -> {
                requestList();
            });
            ((FrameLayout) (rootView.findViewById(R.id.loading_container))).addView(loadingView);

            requestList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        this.conversationListener = null;
    }

    /**
     * 列表点击
     */
    private void onItemClick(int pos) {
        // pos indexes dataList, so on the first page the local conversations come first and the
        // server rows follow them.
        Map<String, Object> map = dataList.get(pos);
        if (map == null) return;

        String userId = map.get("userId") == null ? "" : map.get("userId").toString();
        // The whole row map is serialised, including isLocal for conversation rows, so the host
        // gets every field.
        String jsonStr = new Gson().toJson(map);

        if (listener != null) {
            listener.onUserSelected(userId, jsonStr);
        }
    }

    private void requestList() {
        // The token is read through the application context, so this still works when the fragment
        // has no context; with no token, no request is sent and no message arrives.
        String token = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(token)) return;

        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", token);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(keyword)) apiResponse.put("name", keyword);
            // Type 1 asks for fans and 0 for followed users; name is sent only when a keyword is
            // set.
            apiResponse.put("type", isFans ? 1 : 0);
            apiResponse.putInt("pageno", pageNo);
            // 20 rows per page, the same count handleListResponse uses to decide whether load-more
            // stays on.
            apiResponse.putInt("pagerows", 20);
            //发送请求
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(), "https://api.dubapp.example/api/app/vshowJoin/inviteAttentionList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleListResponse(String value) {
        if (getContext() == null) return;

        //关闭刷新
        if (refreshLayout != null) {
            // The load-more spinner is stopped before parsing, whatever the result code.
            refreshLayout.finishLoadmore();
        }

        ApiResponse apiResponse = new ApiResponse(value);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            List<Map<String, Object>> list;
            //没返回数据，创建对象
            if (null == apiResponse.getDataList()) {
                list = new ArrayList<>();
            } else {
                list = apiResponse.getDataList();
            }

            // Counted before the local conversations are merged, so only server rows decide
            // whether another page may exist.
            int serverCount = list.size();
            //第一页数据，重新设置数据源
            if (pageNo == 1) {
                //粉丝列表数据, 插入本地会话列表，第一页
                dataList = list;
                // Conversations go in front of the server rows only in share mode, once cached,
                // and only for an unfiltered list; addAll changes the very list just received from
                // the server.
                if (isShare && localConversations != null && TextUtils.isEmpty(keyword)) {
                    dataList.addAll(0, localConversations);
                }

                if (adapter == null) {
                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                    itemAnimator.setSupportsChangeAnimations(false);
                    adapter = new UserFansSelectListAdapter(getContext(), dataList);

                    //分享场景的头部会话列表
                    if (isShare && localConversations != null && TextUtils.isEmpty(keyword)) {
                        // The header size is set only when the adapter is first built, from the
                        // conversation count at that moment.
                        adapter.setHeaderPosition(localConversations.size());
                    }

                    adapter.setClickListener(new ItemClickListener() {
                        @Override
                        public void onClick(int pos) {
                            onItemClick(pos);
                        }
                    });

                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    //分享场景显示头
                    if (isShare && TextUtils.isEmpty(keyword)) adapter.setHeadersShown(true);
                    adapter.setmData(dataList);
                }

                //判断：没数据显示
                if (dataList.size() > 0) {
                    hideLoading();
                } else {
                    // An empty result, merged conversations included, shows the empty state on the
                    // loading view if it is still there.
                    if (loadingView != null) loadingView.showNoContentView(true, -1, "暂无数据");
                }
            } else {
                // Later pages are appended to the adapter; dataList is not touched here.
                adapter.addAll(list);
            }

            //不满一页时关闭加载更多
            this.refreshLayout.setEnableLoadmore(serverCount >= 20);
            this.refreshLayout.setAutoLoadMore(serverCount >= 20);
        } else if (ApiResponse.CODE_LOGIN.equals(apiResponse.getCode())) {//跳转到登陆
            ToastUtil.showToast(R.string.login_agagin);
            // The popup is shown from the list view, and the loading overlay is removed.
            new LoginPopupWindow(getContext()).show(recyclerView);
            hideLoading();
        } else {//请求失败
            // Other result codes step a later page back and put the loading view, if any, into its
            // error state.
            if (pageNo > 1) pageNo--;
            if (null != loadingView) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * 缓存SDK会话列表到本地数据(用于合并粉丝列表)
     */
    private void cacheConversations(List<V2TIMConversation> value) {
        // A null list leaves the cache unchanged, and an empty one does not create it.
        if (value == null) return;
        try {
            if (!value.isEmpty()) {
                // Entries are appended, so every delivery of message 2 adds to the cache.
                if (localConversations == null) localConversations = new ArrayList<>();
                for (V2TIMConversation conversation : value) {
                    Map<String, Object> conversationMap = new HashMap<>();
                    conversationMap.put("userName", conversation.getShowName());
                    conversationMap.put("userId", conversation.getUserID());
                    // A fixed host prefix is removed from the face URL; a null face URL throws
                    // here.
                    conversationMap.put("headPicture", conversation.getFaceUrl().toString().replace("https://media.dubapp.example", ""));
                    conversationMap.put("isLocal", true);
                    localConversations.add(conversationMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure drops the whole cache, so a partly built list is never merged.
            localConversations = null;
        }
    }

    public interface OnUserSelectListener {
        // 选择用户
        void onUserSelected(String userId, String data);
    }
}
