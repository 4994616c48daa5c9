/*
 * Lets a user browse a paged two-column grid of sets and single videos, filter it by type, level
 * and label, search it from a full-screen popup, pick items into a shared selection, and go on to
 * a confirm screen for the chosen group. Every server request goes through HttpUtil.sendPost with
 * a request code, and the single handler sends each reply to a handler method by that code, so
 * list, label and paging state change on the handler's thread. The first reply (code 5) builds the
 * main list, the header grids and their click listeners. After that, a filter click resets paging
 * and raises listGeneration so a stale load-more reply is dropped. Selections live in the static
 * TaskSelectVideoUtil.videoList, and the adapters and count views collected in adapters and
 * countTextViews are refreshed from it after each check and on resume.
 */
package com.melnelix.z92waiyu.txIM.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupNewTaskRVAdapter;
import com.melnelix.z92waiyu.txIM.adapter.GroupNewTaskSelectedVideoAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.NotScrollGridView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SearchResultAdapter;
import app.adapter.TypeLabelAdapter;

import listener.ItemClickListener;
import listener.OnItemCheckListener;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class GroupNewTaskActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RelativeLayout rootView; //点击回到顶部
    private ImageView backButton;
    private TextView groupNameView;
    private TextView titleView;
    private TextView nextButton;
    private LinearLayout selectedVideoBar;
    private LinearLayout selectedLayout;
    private RecyclerView taskRecyclerView;
    private TextView countView;
    private RecyclerView selectedRecyclerView;
    private TwinklingRefreshLayout refreshLayout; //下拉刷新
    /**
     * Inflated in initView but attached to videoAdapter only when the first page arrives, so its
     * type, level and label grids appear together with the list.
     */
    private View headerView; //头部
    private NotScrollGridView defaultTypeGridView;
    private NotScrollGridView typeGridView; //搜索分类网格图
    private NotScrollGridView labelGridView;
    private TextView labelTitleView;
    private PopupWindow searchPopup; //搜索弹框
    private EditText searchEditText; //搜索编辑框
    private TextView cancelView; //取消
    private ListView searchListView; //搜索结果列表
    private RecyclerView popupRecyclerView;
    private LinearLayout searchContainer; //提示搜索布局
    //分类集合
    private List<Map<String, Object>> typeData;
    /**
     * Built on the first reply and rebuilt by handleCategoryResponse; when shown it always starts
     * with a "全部" entry whose labelId is empty, which clears the label filter.
     */
    private List<Map<String, Object>> labelData;
    /**
     * Holds two fixed entries built locally, "set" and "video", whose typeId becomes the typeId
     * field when tapped.
     */
    private List<Map<String, Object>> defaultTypeData;
    //已选择布局
    private TextView popupCountView;
    private RecyclerView popupSelectedRecyclerView;
    /**
     * Created with the popup and also pushed into adapters when that list already exists, so
     * refreshAll and refreshAdapters can notify it.
     */
    private GroupNewTaskSelectedVideoAdapter popupSelectedAdapter;
    //适配器
    private GroupNewTaskRVAdapter videoAdapter; //视频列表适配器
    /**
     * Created once, on the first non-empty popup search page; later fresh searches swap its data
     * with setmData instead of creating a new adapter.
     */
    private GroupNewTaskRVAdapter popupVideoAdapter; //搜索视频列表
    private SearchResultAdapter searchAdapter; //提示搜索列表
    private TypeLabelAdapter typeAdapter; //分类网格适配器
    private TypeLabelAdapter labelAdapter;
    private TypeLabelAdapter defaultTypeAdapter;
    private GroupNewTaskSelectedVideoAdapter selectedAdapter; //已选择视频展示列表
    //数据
    private List<Map<String, Object>> videoData;
    /**
     * Set only when popupVideoAdapter is first created; its being non-null is what lets a later
     * page be appended.
     */
    private List<Map<String, Object>> popupData;
    private List<Map<String, Object>> searchData; //存放搜索结果的数据
    /**
     * The committed search term for the popup grid, set by the enter key or a tapped suggestion
     * and sent by loadSearchResult for every page.
     */
    private String keyword;
    /**
     * The live text of the search box, sent for suggestions on each change and handed to
     * SearchResultAdapter along with the results.
     */
    private String searchKeyword;
    //参数
    private LoadingMoreDialog loadingDialog; //加载动画
    private BroadcastReceiver finishReceiver; //结束页面广播接收器

    /**
     * Filled in order with videoAdapter and selectedAdapter by initMainList, then the popup
     * adapters when they are created; stays null until the first page reply, so earlier additions
     * are skipped.
     */
    private List<RecyclerView.Adapter> adapters; //所有需要添加数据的适配器

    //跳转类所需数据
    private String groupId;
    private String groupName;
    //标签id
    private String order = "1";
    //页码
    private int pageNo = 1;
    /**
     * Either "set" or "video" from the default type grid, and goes into the request's "type" key.
     */
    private String typeId = "set";
    //层级
    private String level = "1";
    /**
     * True from the moment a main-list next page is requested until its reply is handled, a
     * network error arrives, or a filter click resets paging; while true, further load-more
     * gestures are ignored.
     */
    private boolean isLoadingMore = false;
    // Raised whenever the list restarts at page 1; a load-more reply carries it back in arg1.
    private int listGeneration = 0;
    /**
     * Raised before each popup next-page request and lowered again on a network error so the same
     * page is asked for on retry.
     */
    private int popupPageNo = 1;
    private boolean isPopupLoadingMore = false;

    /**
     * Every count label that shows "(n/6)"; starts with the main bar's label and gains the popup's
     * label when the popup is built.
     */
    private List<TextView> countTextViews;

    /**
     * Builds the intent for GroupNewTaskComfirmActivity carrying the group id and name as extras;
     * the next button uses it only when at least one video is selected.
     */
    public static Intent newIntent(Context packageContext, String groupId, String groupName) {
        Intent intent = new Intent(packageContext, GroupNewTaskComfirmActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }


    /**
     * Needs the views found in initView, since setListener attaches listeners to them directly.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    /**
     * 弹框内搜索列表滑到底部时加载下一页
     *
     * @param recyclerView 弹框内搜索结果列表
     */
    private void addLoadMoreListener(RecyclerView recyclerView) {
        // setOnScrollListener keeps a single listener, so this replaces the keyboard-hiding scroll
        // listener set in initPopupListeners once the first popup results arrive.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // A next page is asked for only when scrolling has stopped, the last item is
                // visible, the last movement was downward and no popup page is already pending;
                // the flag is raised before the request so a second idle event cannot send the
                // same page twice.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0 &&
                        layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrolledDown && !isPopupLoadingMore) {
                    isPopupLoadingMore = true;
                    popupPageNo++;
                    loadSearchResult(popupPageNo);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward delta marks the scroll as downward and a zero delta clears the mark;
                // an upward delta leaves it as it was.
                if (dy > 0) {
                    scrolledDown = true;
                } else if (dy >= 0) {
                    scrolledDown = false;
                }
            }
        });

    }

    /**
     * 点击事件以及加载更多事件
     */
    private void setListener() {
        // The selected bar, its layout and its horizontal list all open the selected-videos popup,
        // while the outer video bar opens the search popup.
        rootView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        selectedVideoBar.setOnClickListener(this);
        selectedLayout.setOnClickListener(this);
        selectedRecyclerView.setOnClickListener(this);

        //加载更多监听
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The guard and the increment happen before the request, so a second gesture while
                // the page is in flight is ignored; handleLoadMoreResponse or the network-error
                // case lowers the flag and undoes the increment on failure.
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    pageNo++;
                    // By parameter position the typeId field fills the "type" key, level fills
                    // "typeId" and order fills "labelId"; the level, order and name parameters are
                    // null here, so those keys are left out, and code 4 sends the reply to
                    // handleLoadMoreResponse.
                    requestVideoList(pageNo, 18, typeId, level, order, null, null, null, true,
                            4, false);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 2131492958;
    }

    @Override
    public void initView() {
        rootView = findViewById(R.id.rootView);
        backButton = findViewById(R.id.back_button);
        groupNameView = findViewById(R.id.group_name);
        titleView = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        nextButton = findViewById(R.id.next_button);
        selectedVideoBar = findViewById(R.id.selected_video_bar);
        selectedLayout = findViewById(R.id.selected_layout);
        taskRecyclerView = findViewById(R.id.task_recyclerView);
        countView = findViewById(R.id.count);
        selectedRecyclerView = findViewById(R.id.horizontal_recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);

        // The header is inflated without a parent because the RecyclerView adapter, not this
        // layout, later places it as the first row.
        headerView = View.inflate(this, 2131493366, null);
        defaultTypeGridView = headerView.findViewById(R.id.group_new_task_type_grid);
        typeGridView = headerView.findViewById(R.id.group_new_task_type_more_grid);
        labelGridView = headerView.findViewById(R.id.group_new_task_label_grid);
        labelTitleView = headerView.findViewById(R.id.group_new_task_label_title);

        // The main bar's count label goes in first, so updateCountViews and refreshAll keep it in
        // step with the selection from the start.
        countTextViews = new ArrayList<>();
        countTextViews.add(countView);

        groupNameView.setText(groupName);
        titleView.setText("发布新任务");
        nextButton.setText("下一步");
        nextButton.setTextColor(getResources().getColor(2131099953));
        // Starts at zero because nothing is selected yet; updateCountViews rewrites it from
        // TaskSelectVideoUtil.videoList.
        countView.setText("(0/6)");

        //取消item刷新动画
        ((SimpleItemAnimator) taskRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * 读取传入参数
     */
    private void readIntentExtras() {
        // A missing extra becomes an empty string for both fields, so later string uses and intent
        // extras never receive null.
        groupId = getIntent().getStringExtra("groupId") == null ? "" : getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName") != null ? getIntent().getStringExtra("groupName") : "";
    }

    @Override
    public void loadData() {
        // The first request asks for page 1 with 18 rows using code 5 and shows the loading
        // dialog; order is passed as null here, so no labelId is sent even though order starts as
        // "1".
        requestVideoList(pageNo, 18, typeId, level, null, null, null, null,
                true, 5, true);
        // Registered here and unregistered in onDestroy only when finishReceiver is non-null,
        // which keeps the two calls paired.
        registerFinishReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                //返回
                finish();
                break;
            case R.id.rootView:
                //回到顶部
                if (taskRecyclerView != null) {
                    // Jumping to position 1 first means the smooth scroll only animates the last
                    // step to the top instead of across the whole list.
                    taskRecyclerView.scrollToPosition(1);
                    taskRecyclerView.smoothScrollToPosition(0);
                }
                break;
            // The next screen reads the selection from the shared TaskSelectVideoUtil.videoList,
            // so only the group id and name travel in the intent.
            case R.id.next_button:
                //选择好视频后点击下一步
                if (TaskSelectVideoUtil.videoList.size() > 0)
                    startActivity(newIntent(this, groupId, groupName));
                else ToastUtil.show(this, "请先选择视频~");
                break;
            case R.id.selected_layout:
            case R.id.horizontal_recyclerView:
                //打开选择列表
                openSelectedVideos();
                break;
            case R.id.selected_video_bar:
                //弹框搜素
                togglePopup();
                // togglePopup either builds the popup or dismisses the existing one, and this line
                // then shows it, so each tap ends with the popup open.
                searchPopup.showAtLocation(nextButton, Gravity.NO_GRAVITY, 0, 0);
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard so the search box can be typed into right after the
                // popup opens.
                imm.toggleSoftInput(1000,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.cancel:
                //弹框内取消
                if (searchPopup != null) {
                    // The popup may not exist yet if cancel is reached before the search bar was
                    // tapped, hence the null check.
                    searchPopup.dismiss();
                    // Clearing the text fires the TextWatcher with an empty string, which hides
                    // the suggestion list.
                    searchEditText.setText("");
                    if (popupVideoAdapter != null) popupVideoAdapter.clear();
                }
                break;

        }
    }

    /**
     * Builds the popup on first use; on later calls it only dismisses, and the caller shows it
     * again.
     */
    private void togglePopup() {
        if (searchPopup != null) searchPopup.dismiss();
        else initSearchPopup();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and some view holds focus, since
        // the window token comes from the focused view.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * 初始化搜索弹框
     */
    private void initSearchPopup() {
        //加载搜索view
        View view = LayoutInflater.from(this).inflate(2131493746, null);
        searchEditText = view.findViewById(R.id.search_edit_view);
        cancelView = view.findViewById(R.id.cancel);
        popupRecyclerView = view.findViewById(R.id.popup_rv);
        searchListView = view.findViewById(R.id.search_listView);
        searchContainer = view.findViewById(R.id.search_list_layout);
        // This local layout belongs to the popup and shadows the field of the same name; both send
        // clicks to onClick, which opens the selected-videos popup.
        LinearLayout selectedLayout = view.findViewById(R.id.selected_layout);
        //已选择布局
        popupCountView = view.findViewById(R.id.count);
        popupSelectedRecyclerView = view.findViewById(R.id.horizontal_recyclerView);
        //事件
        initPopupListeners();
        //数量相关
        popupCountView.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");

        // Shares the activity's onClick, whose selected_layout case opens the selected list from
        // inside the popup as well.
        selectedLayout.setOnClickListener(this);

        // Adding the popup's label here lets updateCountViews and refreshAll update both count
        // texts with one loop.
        if (countTextViews != null)
            countTextViews.add(popupCountView);
        //适配器
        popupSelectedAdapter = new GroupNewTaskSelectedVideoAdapter(this);
        // When the first page has not arrived yet, adapters is null and this adapter is left out
        // of the list that refreshAll walks.
        if (adapters != null) adapters.add(popupSelectedAdapter);
        //布局
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        popupSelectedRecyclerView.setLayoutManager(manager);
        popupSelectedRecyclerView.setAdapter(popupSelectedAdapter);
        //赋值
        bindSelectedAdapter(popupSelectedAdapter);

        //展示搜素列表点击item
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //重置输入框状态
                searchContainer.setVisibility(View.GONE);
                hideKeyboard();
                // The position indexes searchData, which handleSearchResponse keeps as the same
                // list shown by searchAdapter.
                Map<String, Object> map = searchData.get(position);
                String s = "";
                // An item without a "name" key yields an empty keyword, which loadSearchResult
                // rejects with a toast instead of sending a request.
                if (map.containsKey("name")) s = map.get("name").toString();
                keyword = s;
                resetPopupSearch();
            }
        });

        //设置弹框
        searchPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup's EditText receive keyboard input and lets back dismiss the
        // popup.
        searchPopup.setFocusable(true);
        searchPopup.setAnimationStyle(2131821329); //设置弹框动画
        //键盘弹出模式
        searchPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        searchPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        searchPopup.setFocusable(true);
        searchPopup.setBackgroundDrawable(new ColorDrawable(0));
        //添加pop窗口关闭事件
        searchPopup.setOnDismissListener(new PopupDismissListener());

        // Makes the search box able to take focus so the keyboard toggled in onClick types into
        // it.
        searchEditText.setFocusable(true);
    }

    /**
     * 初始化弹框里的事件
     */
    private void initPopupListeners() {
        //键盘回车事件
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Enter commits the current text as keyword and restarts popup search at page 1; returning
        // false lets the key event continue to other handlers.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //处理事件
                    hideKeyboard();
                    LogUtil.e("TAG", "次数");
                    searchContainer.setVisibility(View.GONE);
                    keyword = searchEditText.getText().toString();
                    resetPopupSearch();
                }

                return false;
            }
        });
        // Returns true for a send action or an enter key event, marking it handled; any other
        // action returns false.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //actionId为SEND或按下回车键时消费该事件
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });
        //EditText键盘监听事件
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change with text shows the suggestion list, hides the result grid and sends
                // a suggestion request with code 9; clearing the box only hides the suggestions.
                if (s.length() == 0) {
                    //搜索框为空时隐藏提示搜索列表
                    searchContainer.setVisibility(View.GONE);
                } else {
                    //不为空时取消隐藏
                    searchContainer.setVisibility(View.VISIBLE);
                    popupRecyclerView.setVisibility(View.GONE);
                    //获取内容
                    searchKeyword = s.toString();
                    searchVideosByName(searchKeyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //弹框里的取消事件
        cancelView.setOnClickListener(this);
        //隐藏搜索列表的监听事件
        popupRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the RecyclerView still scroll after the keyboard is hidden.
                return false;
            }
        });
        // Hides the keyboard whenever the scroll state changes, until addLoadMoreListener replaces
        // this listener.
        popupRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    /**
     * 筛选、排序、分类、标签点击事件
     */
    private void setItemClick() {
        // Must run after the three grid adapters exist, which handleVideoListResponse ensures by
        // calling it after creating them.
        defaultTypeAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                defaultTypeAdapter.setSelectedPosition(position);
                defaultTypeAdapter.notifyDataSetChanged();
                if (defaultTypeData != null) {
                    // Tapping "专辑" sets typeId to "set" and "单个视频" sets it to "video"; the values
                    // come from the typeId key of the locally built entries.
                    Map<String, Object> map = defaultTypeData.get(position);
                    String s = GeneralUtils.getStringV(map, "type_id", "typeId");
                    typeId = s;
                    pageNo = 1;
                    // Restarting at page 1 with a new generation makes any load-more reply still
                    // in flight be discarded, and clearing isLoadingMore allows the next page of
                    // the new list to be asked for.
                    listGeneration++;
                    isLoadingMore = false;
                    // Code 3 sends the reply to handleTagResponse, which replaces the list;
                    // isQuery false makes queryData 1.
                    requestVideoList(pageNo, 18, typeId, level, order, "", "", null,
                            false, 3, true);
                }

            }
        });
        //层级，即筛选
        typeAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The type grid is set to multi-select on creation, and this call updates the
                // selection for the tapped cell.
                typeAdapter.setSelection(position, false);
                typeAdapter.notifyDataSetChanged();
                if (typeData != null) {
                    Map<String, Object> map = typeData.get(position);
                    String s = GeneralUtils.getStringV(map, "type_id", "typeId");
                    level = s;
                    pageNo = 1;
                    // Clearing order drops the label filter when the level changes, matching the
                    // "全部" entry that handleCategoryResponse reselects.
                    order = "";
                    listGeneration++;
                    isLoadingMore = false;
                    // Code 6 sends the reply to handleCategoryResponse, which also rebuilds the
                    // label grid for the new level.
                    requestVideoList(pageNo, 18, typeId, level, null, "", "", null,
                            true, 6, true);
                }
            }
        });
        //标签
        labelAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                labelAdapter.setSelectedPosition(position);
                labelAdapter.notifyDataSetChanged();
                Map<String, Object> map = labelData.get(position);
                // Tapping "全部" gives an empty order, so requestVideoList leaves labelId out of the
                // request.
                order = GeneralUtils.getStringV(map, "label_id", "labelId");
                pageNo = 1;
                listGeneration++;
                isLoadingMore = false;
                requestVideoList(pageNo, 18, typeId, level, order, "", "",
                        null, false, 3, true);
            }
        });

    }

    /**
     * 存放所有适配器，用于添加数据
     */
    private void initAdapterList() {
        // The list is created fresh here, so it only ever holds adapters made after the first page
        // reply.
        adapters = new ArrayList<>();
        videoAdapter = new GroupNewTaskRVAdapter(this, videoData);
        adapters.add(videoAdapter);

    }

    /**
     * 初始化列表
     */
    private void initMainList() {
        //隐藏加载更多动画
        refreshLayout.setEnableLoadmore(videoData.size() >= 18);
        // With a page size of 18, a first page of 18 items leaves load-more on, while 12 items
        // turns it off because there can be no next page.
        refreshLayout.setAutoLoadMore(videoData.size() >= 18);

        //初始化适配器
        initAdapterList();

        taskRecyclerView.setHasFixedSize(true);
        //网格布局
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Header rows, view type 111, span both columns of the two-column grid; every other item
        // takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = videoAdapter.getItemViewType(position);
                //头部占满一行
                return (viewType == 111) ? layoutManager.getSpanCount() : 1;
            }
        });

        //选择视频item
        videoAdapter.setCheckListener(new OnItemCheckListener() {
            @Override
            public void onItemCheck(int position, boolean isChecked) {
                // Checking or unchecking an item refreshes both selected strips and all count
                // views from the shared selection.
                refreshAdapters();
            }
        });
        videoAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // set_id, video_id or a non-null "type" tell the item's kind; without them an item
                // with setId is a set. A set opens its clips, anything else previews as a video.
                Map<String, Object> map = videoAdapter.getData().get(position);
                String videoUrl = GeneralUtils.getStringV(map, "video_path", "filePath");
                // The id is read from the first key present in this order, so an item with both a
                // video id and a set id passes its video id.
                String videoId = GeneralUtils.getStringV(map, "video_id", "id", "set_id", "setId");
                String type = "video";
                String declaredType = "";
                if (map.containsKey("set_id")) {
                    declaredType = "set";
                } else if (map.containsKey("video_id")) {
                    declaredType = "video";
                } else {
                    if (map.get("type") != null) {
                        declaredType = map.get("type").toString();
                    }
                }
                // For example, a map with set_id gives "set", one with only setId and no type
                // gives "set", and one with type "video" gives "video"; without any of these the
                // default "video" is kept.
                if (TextUtils.isEmpty(declaredType)) {
                    if (map.containsKey("setId")) {
                        type = "set";
                    }
                } else {
                    type = declaredType;
                }
                onItemPreview(type, videoUrl, videoId);
            }
        });
        taskRecyclerView.setLayoutManager(layoutManager);
        // The adapter is attached only after the span lookup and listeners are set, so the first
        // layout already uses them.
        taskRecyclerView.setAdapter(videoAdapter);

        //选择后展示的列表
        selectedAdapter = new GroupNewTaskSelectedVideoAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedRecyclerView.setLayoutManager(manager);
        selectedRecyclerView.setAdapter(selectedAdapter);
        // Adding selectedAdapter lets refreshAll and the selected-videos popup notify it along
        // with the grid.
        adapters.add(selectedAdapter);

        //添加click跳转
        bindSelectedAdapter(selectedAdapter);

    }

    /**
     * A "video" or empty type plays the URL, "set" opens the set's clips for this group, and any
     * other type leads to no action.
     */
    private void onItemPreview(String type, String videoUrl, String videoId) {
        if ("video".equals(type) || "".equals(type)) {
            LogUtil.e("videoUrl", videoUrl);
            if (!TextUtils.isEmpty(videoUrl)) {
                // Every occurrence of "/Video" is removed, so "a/Video/b.mp4" becomes "a/b.mp4"
                // before playback.
                videoUrl = videoUrl.replace("/Video", "");
                startActivity(MediaPlayerActivity.newIntent(this, videoUrl, "NETWORK_VIDEO", -1));
            } else ToastUtil.show(this, "预览视频失败~");
        } else if ("set".equals(type)) {
            // The set is opened by the id taken from the item along with the current group, so
            // selections made there stay tied to this group.
            Intent intent = GroupTaskSearchShowSetActivity.getStartIntent(this, videoId, groupId, groupName);
            startActivity(intent);
        }
    }

    /**
     * 初始化Adapter数据
     *
     * @param result
     */
    private synchronized void handleVideoListResponse(String result) {
        //解析数据
        ApiResponse response = new ApiResponse(result);
        // Runs its body only for the first reply; later replies with code 5 leave the list and
        // grids as they are. The reply's code is not checked here, so a failed first reply still
        // builds an empty list.
        if (videoData == null) {
            // A missing data list becomes an empty one, so initMainList can read its size and the
            // adapter never holds null.
            videoData = response.getDataList() == null ? new ArrayList<>() : response.getDataList();
            initMainList();


            //搜索分类集合
            typeData = new ArrayList<>();
            labelData = new ArrayList<>();
            //标签
            if ("9".equals(level) || "6".equals(level)) {
                // The "全部" entry with an empty labelId is put first so tapping it clears the label
                // filter.
                Map<String, Object> allMap = new HashMap<>();
                allMap.put("labelName", "全部");
                allMap.put("labelId", "");
                labelData.add(allMap);
                // The reply's labelList is cast to a list of maps; when missing it becomes empty
                // and only "全部" is shown.
                List<Map<String, Object>> labelList = response.getObject("labelList") == null ? new ArrayList<>() : (List<Map<String, Object>>) response.getObject("labelList");
                labelData.addAll(labelList);
                labelGridView.setVisibility(View.VISIBLE);
                labelTitleView.setVisibility(View.VISIBLE);
            } else {
                labelGridView.setVisibility(View.GONE);
                labelTitleView.setVisibility(View.GONE);
            }
            // The level grid's entries come from the reply's typeList, or nothing when the key is
            // missing.
            List<Map<String, Object>> typeList = response.getObject("typeList") == null ? new ArrayList<>() : (List<Map<String, Object>>) response.getObject("typeList");
            typeData.addAll(typeList);


            //添加网格
            typeAdapter = new TypeLabelAdapter(this, typeData, "type");
            typeGridView.setAdapter(typeAdapter);
            // Multi-select affects only the level grid; the label and default type grids use
            // setSelectedPosition for a single choice.
            typeAdapter.setMultiSelect(true);
            labelAdapter = new TypeLabelAdapter(this, labelData, "label");
            labelGridView.setAdapter(labelAdapter);
            defaultTypeData = new ArrayList<>();
            // The list was just created, so the two fixed entries are always added here.
            if (defaultTypeData.size() == 0) {
                for (int i = 0; i < 2; i++) {
                    Map<String, Object> map = new HashMap<>();
                    if (i == 0) {
                        map.put("typeName", "专辑");
                        map.put("typeId", "set");
                    } else {
                        map.put("typeName", "单个视频");
                        map.put("typeId", "video");
                    }
                    defaultTypeData.add(map);
                }
            }
            //全部视频的分类，默认选中第一个
            defaultTypeAdapter = new TypeLabelAdapter(this, defaultTypeData, "type");
            defaultTypeGridView.setAdapter(defaultTypeAdapter);
            // Selecting position 0 matches the initial typeId "set", so the highlighted cell
            // agrees with what was first requested.
            defaultTypeAdapter.setSelectedPosition(0); //默认分类 专辑

            //网格点击事件
            setItemClick();

            // Setting the header last means it shows together with the grids and listeners that
            // are now in place.
            videoAdapter.setHeader(headerView);
            // The initial order "1" is cleared once the first page is in, so later load-more
            // requests send no labelId until a label is tapped.
            order = "";
        }

    }

    /**
     * 处理搜索请求，在数据中取数据返回给提示列表
     *
     * @param result
     */
    private void handleSearchResponse(String result) {
        LogUtil.e("提示结果:", result);
        ApiResponse response = new ApiResponse(result);
        // Suggestions update only on success with a non-null list; otherwise the previous
        // suggestions stay on screen.
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> list = response.getDataList();
            if (list != null) {
                searchData = list;
                // The adapter is created on the first reply and reused afterwards, getting the new
                // list and the keyword typed at that moment.
                if (searchAdapter == null) {
                    searchAdapter = new SearchResultAdapter(this, searchData, searchKeyword);
                    searchListView.setAdapter(searchAdapter);
                } else searchAdapter.updateData(searchData, searchKeyword);
            }

        }

    }

    /**
     * 处理加载更多请求
     *
     * @param result
     */
    private void handleLoadMoreResponse(String result) {
        //解析数据
        ApiResponse response = new ApiResponse(result);
        // On success, an empty page shows a toast instead of appending; on failure pageNo is
        // stepped back so a retry asks for the same page.
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> mData = response.getDataList() == null ? new ArrayList<>() : response.getDataList();
            if (mData.size() > 0) {
                if (videoAdapter != null) {
                    videoAdapter.addAll(mData);
                }
            } else ToastUtil.show(this, "没有更多数据了~");

            // A short page turns load-more off, for example 7 items out of a page size of 18; a
            // full page of 18 keeps it on.
            refreshLayout.setEnableLoadmore(mData.size() >= 18);
            refreshLayout.setAutoLoadMore(mData.size() >= 18);
        } else {
            ToastUtil.show(this, "分页加载失败~");
            pageNo--;
        }
        // Cleared in every outcome so the next load-more gesture can send a request.
        isLoadingMore = false;
    }

    /**
     * 分页请求事件--首次加载、加载更多、分类、筛选、标签
     *
     * @param pageno     页码
     * @param pagerows   每页个数
     * @param type       类型：set或video
     * @param typeId     分类id
     * @param labelId    标签id
     * @param level      层级
     * @param order      排序
     * @param name       name，搜索页内搜索时使用
     * @param isQuery    为true时queryData传0，否则传1
     * @param what       handler回调事件id
     * @param loadDialog 显示加载动画
     */
    private void requestVideoList(int pageno, int pagerows, String type, String typeId, String labelId,
                                  String level, String order, String name, boolean isQuery, int what, boolean loadDialog) {
        // Builds the JSON body with ApiResponse's put methods, leaving out every null or empty
        // optional value, and posts it with the given code and the current listGeneration.
        if (loadDialog)
            showLoadingDialog();
        try {
            ApiResponse response = new ApiResponse();
            response.putInt("pageno", pageno);
            response.putInt("pagerows", pagerows);
            response.put("type", type);
            // isQuery true sends queryData 0 and false sends 1; the first load, load-more and
            // level clicks use true, type and label clicks use false.
            if (isQuery) response.put("queryData", 0);
            else response.put("queryData", 1);
            // Optional keys are added only when non-empty, so an empty label from "全部" sends no
            // labelId at all.
            if (labelId != null && !"".equals(labelId))
                response.put("labelId", labelId);
            if (typeId != null && !"".equals(typeId))
                response.put("typeId", typeId);
            if (level != null && !"".equals(level))
                response.put("level", level);
            if (order != null && !"".equals(order))
                response.put("order", order);
            if (name != null && !"".equals(name)) {
                response.put("name", name);
            }
            // A failure to build the body is only printed, so no reply arrives and the handler
            // never runs for this call.
            HttpUtil.sendPost(response.toJson(), "https://api.app.example/api/app/vshow/search",
                    handler, what, listGeneration, getCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理分类请求
     *
     * @param result
     */
    private void handleCategoryResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> mData = response.getDataList() == null ? new ArrayList<>() : response.getDataList();
            refreshLayout.setEnableLoadmore(mData.size() >= 18);
            refreshLayout.setAutoLoadMore(mData.size() >= 18);
            // With no items the old list stays on screen but load-more is turned off, and the
            // label grid is left as it was.
            if (mData.size() == 0) {
                ToastUtil.show(this, "该分类没有视频数据，试试别的分类吧~");
                return;
            }
            // setmData replaces the whole list, which suits a filter change that restarts at page
            // 1.
            if (videoAdapter != null)
                videoAdapter.setmData(mData);

            List<Map<String, Object>> labelList = response.getObject("labelList") == null ? new ArrayList<>() : (List<Map<String, Object>>) response.getObject("labelList");
            List<Map<String, Object>> labels = null;
            // Labels are shown only for levels "9" and "6"; for any other level the label grid is
            // hidden even when the reply has labels.
            if ("9".equals(level) || "6".equals(level))
                labels = labelList;
            else labels = new ArrayList<>();
            if (labels != null && labels.size() != 0) {
                labelGridView.setVisibility(View.VISIBLE);
                labelTitleView.setVisibility(View.VISIBLE);
                // labelData was created with the first reply, and is refilled in place so
                // labelAdapter keeps showing the same list object.
                labelData.clear();
                LogUtil.e("列表标签", labels.toString());
                Map<String, Object> allMap = new HashMap<>();
                allMap.put("labelName", "全部");
                allMap.put("labelId", "");
                labelData.add(allMap);
                labelData.addAll(labels);
                // Reselecting "全部" matches the empty order set when the level changed.
                labelAdapter.setSelectedPosition(0);
                labelAdapter.notifyDataSetChanged();
            } else {
                labelGridView.setVisibility(View.GONE);
                labelTitleView.setVisibility(View.GONE);
            }

        } else ToastUtil.show(this, "很遗憾，搜索出错了~");
    }

    /**
     * 显示加载动画
     */
    private void showLoadingDialog() {
        // The dialog is created once and reused; the isShowing check keeps overlapping requests
        // from showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, 2131821329);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(false);
        }
        // Several requests can be in flight while one dialog is shown; the handler dismisses it on
        // the first reply that comes back.
        if (!loadingDialog.isShowing())
            loadingDialog.show(); //加载动画

    }

    /**
     * 关闭加载动画
     */
    private void dismissLoadingMore() {
        // Safe to call before any dialog exists, since the handler calls it for every reply
        // including ones sent without a dialog.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * handler处理消息回调事件
     */
    private Handler handler = new Handler() {
        // Every reply, whatever its code, first dismisses the loading dialog and calls finishRefreshing() and finishLoadmore()
        // on the refresh layout. It then dispatches on what: 5 first page, 3 type or label, 6
        // level, 4 load-more, 0 network error, 9 suggestions, 7 first popup page, 8 later popup
        // pages, 10 finish.
        @Override
        public void handleMessage(Message msg) {
            //取消动画
            dismissLoadingMore();
            //取消加载/刷新动画
            if (refreshLayout != null) {
                // Every reply ends any pull or load-more animation, whichever request it belongs
                // to.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {

                case 5: //初始化适配器
                    // Only the first such reply builds the list; see handleVideoListResponse.
                    handleVideoListResponse(msg.obj.toString());
                    break;
                case 3: //分类、标签请求
                    String labelResult = msg.obj.toString();
                    handleTagResponse(labelResult);
                    break;
                case 6: //层级请求
                    String categoryResult = msg.obj.toString();
                    handleCategoryResponse(categoryResult);
                    break;
                case 4: //加载更多
                    // A reply to a load-more sent before the list restarted belongs to the old list.
                    if (msg.arg1 != listGeneration) break;
                    String loadMoreResult = msg.obj.toString();
                    handleLoadMoreResponse(loadMoreResult);
                    break;
                case 0: //网络异常
                    // A network error shows a resource string toast and undoes whichever page
                    // increment was pending, so the same page is asked for on retry.
                    ToastUtil.show(GroupNewTaskActivity.this, 2131755510);
                    // Only a pending load-more had raised pageNo, so it is lowered only then; a
                    // failed filter request leaves pageNo at 1.
                    if (isLoadingMore) pageNo--;
                    isLoadingMore = false;
                    // Lowers popupPageNo only for a pending popup next page, so a failed first
                    // page stays at page 1.
                    if (isPopupLoadingMore) popupPageNo--;
                    isPopupLoadingMore = false;
                    break;
                case 9:
                    //处理搜索联想词
                    handleSearchResponse(msg.obj.toString());
                    break;
                case 7: //弹框后搜索
                    handlePopupSearchResponse(msg.obj.toString(), false);
                    break;
                case 2:
                case 8: //弹框内搜索加载更多
                    handlePopupSearchResponse(msg.obj.toString(), true);
                    break;
                case 10: //结束页面
                    // Finishing through the handler runs it on the handler's thread after messages
                    // already queued.
                    GroupNewTaskActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 处理弹框内搜索视频
     *
     * @param result
     * @param add    是否是加载更多
     */
    private void handlePopupSearchResponse(String result, boolean add) {
        // Shared by the first page, code 7, and later pages, codes 2 and 8, with add telling them
        // apart.
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> mData = response.getDataList() == null ? new ArrayList<>() : response.getDataList();
            // An empty or failed page shows a toast and leaves the current results as they are.
            if (mData != null && mData.size() != 0) {
                popupRecyclerView.setVisibility(View.VISIBLE);
                if (add) {
                    // A later page is appended only when popupData shows a first page has already
                    // built the adapter.
                    if (popupData != null) {
                        if (popupVideoAdapter != null) popupVideoAdapter.addAll(mData);
                    }
                } else {
                    // The first non-empty search builds the adapter, grid and listeners; later
                    // fresh searches only swap data into the same adapter.
                    if (popupVideoAdapter == null) {
                        //取数据
                        popupData = mData;
                        //适配器
                        popupVideoAdapter = new GroupNewTaskRVAdapter(this, mData);
                        popupVideoAdapter.setCheckListener(new OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position, boolean isChecked) {
                                // Checking an item in the popup grid updates the popup's strip,
                                // the main strip and both count labels.
                                popupSelectedAdapter.notifyDataSetChanged();
                                refreshAdapters();
                                //数量
                                popupCountView.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
                            }
                        });
                        popupVideoAdapter.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                Map<String, Object> map = popupVideoAdapter.getData().get(position);
                                String videoUrl = GeneralUtils.getStringV(map, "video_path", "filePath");
                                String videoId = GeneralUtils.getStringV(map, "video_id", "id", "set_id", "setId");
                                String type = "video";
                                String declaredType = "";
                                if (map.containsKey("set_id")) {
                                    declaredType = "set";
                                } else if (map.containsKey("video_id")) {
                                    declaredType = "video";
                                } else {
                                    if (map.get("type") != null) {
                                        declaredType = map.get("type").toString();
                                    }
                                }
                                if (TextUtils.isEmpty(declaredType)) {
                                    if (map.containsKey("setId")) {
                                        type = "set";
                                    }
                                } else {
                                    type = declaredType;
                                }
                                onItemPreview(type, videoUrl, videoId);
                            }
                        });
                        //排列
                        popupRecyclerView.setHasFixedSize(true);
                        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                        popupRecyclerView.setLayoutManager(layoutManager);
                        popupRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        popupRecyclerView.setAdapter(popupVideoAdapter);
                        //添加到适配器集合
                        if (adapters != null) {
                            // Only added when adapters exists, so refreshAll and the selected
                            // popup can refresh the search grid too.
                            adapters.add(popupVideoAdapter);
                        }

                        //添加分页监听事件
                        addLoadMoreListener(popupRecyclerView);
                    } else {
                        // A fresh search replaces the old results rather than appending, since
                        // resetPopupSearch restarted at page 1.
                        popupVideoAdapter.setmData(mData);
                    }
                }

            } else ToastUtil.show(this, 2131755847);

        } else ToastUtil.show(this, 2131755510);
        // Cleared in every outcome so the load-more listener can request the next popup page
        // again.
        isPopupLoadingMore = false;
    }

    /**
     * 重置分页数据--弹框内搜索
     */
    private void resetPopupSearch() {
        // A new keyword always starts from page 1, which loadSearchResult sends with code 7 so the
        // results replace the old ones.
        popupPageNo = 1;
        loadSearchResult(popupPageNo);
        hideKeyboard();
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * 搜索 加载更多--弹框内搜索
     *
     * @param pageNo 页码
     */
    private void loadSearchResult(int pageNo) {
        // An empty keyword is rejected with a toast before any dialog or request; keyword must be
        // set before the first call.
        if (keyword.length() <= 0) {
            ToastUtil.show(this, "不能为空~");
            return;
        }
        showLoadingDialog();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("name", keyword);
            apiResponse.putInt("pageno", pageNo);
            // The popup pages hold 14 items, unlike the 18 of the main list.
            apiResponse.putInt("pagerows", 14);
            apiResponse.put("info", "0");
            // Page 1 uses code 7 to replace the grid and any later page uses code 8 to append, for
            // example popupPageNo 2 appends.
            if (pageNo < 2)
                HttpUtil.sendPost(apiResponse.toJson(), "https://api.app.example/api/app/vshow/searchByName",
                        handler, 7, getCallback());
            else HttpUtil.sendPost(apiResponse.toJson(), "https://api.app.example/api/app/vshow/searchByName",
                    handler, 8, getCallback());
        } catch (Exception e) {
            e.printStackTrace();
            // No reply will come when building the request fails, so the dialog shown above is
            // dismissed here.
            dismissLoadingMore();
        }


    }

    /**
     * 处理搜索分类为标签的情况
     *
     * @param result
     */
    private void handleTagResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List<Map<String, Object>> mData = response.getDataList() == null ? new ArrayList<>() : response.getDataList();
            // Used for type and label clicks; load-more is turned off when the page has fewer than
            // 18 items.
            refreshLayout.setEnableLoadmore(mData.size() >= 18);
            refreshLayout.setAutoLoadMore(mData.size() >= 18);
            // An empty result keeps the previous list on screen with a toast, while load-more has
            // already been turned off above.
            if (mData.size() == 0) {
                ToastUtil.show(this, "该类别没有视频数据，试试别的标签吧~");
                return;
            }
            if (videoAdapter != null) videoAdapter.setmData(mData);

        } else ToastUtil.show(this, "很遗憾，搜索出错了~");
    }

    /**
     * 搜索事件，弹框内使用，输入字符后即时搜索
     *
     * @param value
     */
    private void searchVideosByName(String value) {
        // Suggestions always ask for page 1 with 20 rows and show no loading dialog; code 9 sends
        // the reply to handleSearchResponse.
        ApiResponse response = new ApiResponse();
        try {
            response.put("name", value);
            response.putInt("pageno", 1);
            response.putInt("pagerows", 20);
            HttpUtil.sendPost(response.toJson(), "https://api.app.example/api/app/vshow/searchByName",
                    handler, 9, getCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前页面的BroadcastReceiver广播接收器
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.melnelix.z92waiyu.finish".equals(intent.getAction())) {
                // Posting code 10 makes the handler finish the activity instead of calling finish
                // from the receiver.
                handler.obtainMessage(10).sendToTarget();
            }
        }
    }

    private class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full window brightness when the search popup closes.
            PopUpWindowUtil.setBackgroundAlpha(GroupNewTaskActivity.this, 1.0f);
        }
    }

    /**
     * 注册接收器
     */
    private void registerFinishReceiver() {
        // Only intents whose action is the finish action reach this receiver, and onReceive checks
        // the action again.
        finishReceiver = new GroupNewTaskActivity.FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.melnelix.z92waiyu.finish");
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls removeList on the shared selection helper when the page goes away, after the base
        // class's onDestroy.
        TaskSelectVideoUtil.removeList();
        if (finishReceiver != null) {
            // Unregisters only when registerFinishReceiver ran, which happens in loadData.
            unregisterReceiver(finishReceiver); //取消接收器
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this page, including the first start, when adapters is still
        // null and only the count texts are set.
        refreshAll();
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapters() {
        // selectedAdapter is created in initMainList, so this call needs the first page reply to
        // have been handled.
        selectedAdapter.notifyDataSetChanged();
        if (popupSelectedAdapter != null)
            popupSelectedAdapter.notifyDataSetChanged();
        updateCountViews();
    }

    /**
     * 打开选择栏
     */
    private void openSelectedVideos() {
        // With nothing selected, a toast is shown and the popup is not opened.
        if (TaskSelectVideoUtil.videoList.size() == 0) {
            ToastUtil.show(this, "您还没选择有视频呢~");
            return;
        }
        // Dims the window to half brightness behind the selected-videos popup.
        PopUpWindowUtil.setBackgroundAlpha(GroupNewTaskActivity.this, 0.5f);
        // Hands over the bar to anchor on, the group, the adapter and count-view lists and the
        // next button.
        PopUpWindowUtil.showSelectedVideoPopup(selectedVideoBar, GroupNewTaskActivity.this, groupId,
                groupName, adapters, countTextViews, nextButton);
    }

    private void refreshAll() {
        // Each grid adapter has clearSelection called before all adapters are notified, so every
        // list redraws against the shared selection.
        if (adapters != null)
            for (int i = 0; i < adapters.size(); i++) {
                if (adapters.get(i) instanceof GroupNewTaskRVAdapter) {
                    GroupNewTaskRVAdapter adapter = (GroupNewTaskRVAdapter) adapters.get(i);
                    adapter.clearSelection();
                }
                adapters.get(i).notifyDataSetChanged();
            }
        if (countTextViews != null)
            for (int j = 0; j < countTextViews.size(); j++) {
                // For example, two selected videos make every count label read "(2/6)".
                countTextViews.get(j).setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
            }
    }

    /**
     * 设置数量
     */
    private void updateCountViews() {
        // Writes the selection size into every registered count label, then picks the next
        // button's colour: one colour when anything is selected, the starting colour when nothing
        // is.
        if (countTextViews != null)
            for (int i = 0; i < countTextViews.size(); i++) {
                countTextViews.get(i).setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
            }
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            // The button colour changes here, while the next button itself checks the selection
            // again before opening the next screen.
            nextButton.setTextColor(getResources().getColor(2131099690));
        } else nextButton.setTextColor(getResources().getColor(2131099953));
    }

    /**
     * 已选择视频展示列表-添加事件
     */
    private void bindSelectedAdapter(GroupNewTaskSelectedVideoAdapter adapter) {
        // Tapping any item in a selected strip opens the full selected-videos popup instead of
        // acting on that single item.
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                openSelectedVideos();
            }
        });
    }
}
