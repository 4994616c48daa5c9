/*
 * Runs a search screen with three views driven by one text field. Stored history shows while the
 * field is empty, a short suggestion list shows while typing, and a paged two-column result grid
 * shows after an explicit search. Each text change sends a suggestion request, while Enter, a
 * history tap or a type change goes through doSearch, which saves the term and requests page 1 of
 * full results. Replies reach handler on the main thread, where the message code picks the parser,
 * and the shared fields keyword, searchType, pageNo and loadMode carry the request context to the
 * reply. switchState alone decides which panels are visible for each numbered state.
 */
package com.melnelix.z92waiyu.show.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiRequests;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.material.activity.MaterialProductionListActivity;
import com.melnelix.z92waiyu.show.adapter.SearchRcvAdapter;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CustomTagView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import adapter.HistoryAdapter;
import adapter.SearchResultAdapter;
import adapter.ChoiceAdapter;

import history.SearchHistoryManager;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class SearchVideoActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public FrameLayout tagContainer;
    public EditText searchEdit;
    public TextView typeText;
    public ImageView arrowIcon;
    public FrameLayout typePanel;
    public GridView typeGrid;
    public FrameLayout loadingLayout;
    public LinearLayout historyLayout;
    public LinearLayout typeSwitchLayout;
    public LinearLayout emptyLayout;
    public LinearLayout emptyTitleLayout;
    public ListView historyListView;
    public ListView suggestListView;
    public RecyclerView resultRecycler;
    public TwinklingRefreshLayout refreshLayout;
    public CustomTagView tagView;
    public TextView emptyText;
    public TextView backView;

    /**
     * True while the arrow sits turned by 180 degrees; animateArrow checks it so repeated open or
     * close calls don't run the animation twice.
     */
    public boolean arrowRotated;

    /**
     * Footer row of the history list; loadHistory attaches the clear-history click to it, so it
     * must be inflated before loadHistory first runs.
     */
    public View footerView;
    public HistoryAdapter historyAdapter;
    public SearchResultAdapter suggestAdapter;
    public SearchRcvAdapter resultAdapter;
    public LoadingMoreDialog loadingDialog;
    public ChoiceAdapter typeAdapter;
    /**
     * The list object the history adapter was built on; loadHistory refills this same object
     * instead of replacing it.
     */
    public ArrayList<String> historyList;
    public TextView materialEntry;

    /**
     * 0 when the intent gives no type, otherwise 1 to 3 from grid positions 0 to 2; 3 is user
     * search, which drops the result header and uses the user empty message. Sent as the request's
     * type field.
     */
    public int searchType = 0;
    /**
     * Mirrors the text field, updated on each edit and again in doSearch; an empty keyword stops
     * requestSearch and handleSuggestResponse.
     */
    public String keyword;
    /**
     * 1-based page of full results; reset to 1 by each new search and edit, raised by load-more.
     */
    public int pageNo = 1;
    // 0: full result list, 1: suggestion list
    public int loadMode;
    // Set while a load-more page is awaited; message 0 also reports failed follow requests.
    public boolean loadingMore;

    /**
     * Time of the last accepted doSearch, compared against the current time there.
     */
    public long lastSearchTime = 1L;

    /**
     * Message 0 reports a failed request, 1 a full search reply and 3 a suggestion reply. Message 2 carries a follow
     * reply, whose arg1 is passed to toggleFollow as the row to flip. Messages 0 and 1 both close
     * the loading dialog, so a request ends the same way whether it fails or succeeds.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // A failed load-more page is requested again on the next pull.
                    if (loadingMore && pageNo > 1) {
                        pageNo--;
                    }
                    loadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    dismissLoadingDialog();
                    // The toast is skipped once the activity is finishing, so a reply that arrives
                    // after the screen closes shows nothing.
                    if (!isFinishing()) {
                        ToastUtil.show(R.string.requestException);
                    }
                    break;
                }
                case 1: {
                    // Clearing loadingMore here keeps a later failure from lowering pageNo for a
                    // page that did load.
                    loadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    dismissLoadingDialog();
                    // Message 1 carries only full-search replies; suggestions come as message 3.
                    handleSearchResponse(msg.obj.toString());
                    break;
                }
                case 3: {
                    // A suggestion reply is dropped once a later full search has been sent.
                    if (loadMode == 1) {
                        handleSuggestResponse(msg.obj.toString());
                    }
                    break;
                }
                case 2: {
                    // Follow replies are parsed here directly rather than by the search parsers.
                    ApiResponse jsonHelper = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(jsonHelper.getCode())) {
                        if (resultAdapter != null) {
                            resultAdapter.toggleFollow(msg.arg1);
                        }
                    } else {
                        // A non-success code only shows a toast, so the row keeps its current
                        // state.
                        ToastUtil.show(SearchVideoActivity.this, "关注失败~");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Called from the result adapter's follow listener with the tapped row position; handler case
     * 2 later uses arg1 as that row.
     */
    public final void followUser(String uuid, int position) {
        ApiRequests.focusUser(handler, uuid, 2, position, getRequestTag());
    }

    /**
     * Builds the launch intent; initData reads the searchType extra back, and a missing extra
     * gives 0.
     */
    public static Intent newIntent(Context context, int searchType) {
        Intent intent = new Intent(context, SearchVideoActivity.class);
        intent.putExtra("searchType", searchType);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dyanmic_search;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initData() {
        searchType = getIntent().getIntExtra("searchType", 0);
    }

    @Override
    public void initEvents() {
        // setListener uses views found in initView, so it relies on initView having run first.
        super.initEvents();
        setListener();
    }

    @Override
    public void initView() {
        searchEdit = findViewById(R.id.search_input);
        typeText = findViewById(R.id.guide_tip);
        arrowIcon = findViewById(R.id.arrow_icon);
        typeSwitchLayout = findViewById(R.id.layout_person);
        emptyTitleLayout = findViewById(R.id.person_top);
        backView = findViewById(R.id.cancel);
        resultRecycler = findViewById(R.id.rv_search_list);
        refreshLayout = findViewById(R.id.twinklingRfLayout);
        // Pull-to-refresh is off; the layout serves only for load-more paging at the bottom of the
        // result grid.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        setRefreshLayout(refreshLayout);
        historyListView = findViewById(R.id.listview_history);
        historyLayout = findViewById(R.id.ll_search_history);
        suggestListView = findViewById(R.id.listview_similar);
        emptyText = findViewById(R.id.tv_remind);
        emptyLayout = findViewById(R.id.result_null_view);
        materialEntry = findViewById(R.id.tv_go_make_material);
        loadingLayout = findViewById(R.id.loading_layout);
        typePanel = findViewById(R.id.type_panel);
        typeGrid = findViewById(R.id.grid_types);
        tagContainer = findViewById(R.id.guide_tag);

        // Inflated before loadHistory below, which sets the footer's click listener.
        footerView = View.inflate(this, R.layout.footer_search_history, null);
        historyListView.addFooterView(footerView);
        searchEdit.requestFocus();
        LayoutUtils.setEditTextEmojiInputSpeChat(searchEdit);
        // loadHistory shows state 0, which hides the type panel; toggleTypePanel then opens it, so
        // the screen starts with history and the type panel both showing.
        loadHistory();
        toggleTypePanel();
        showGuideIfNeeded();
    }

    /**
     * Builds the type grid once; later calls see typeAdapter set and do nothing. toggleTypePanel
     * calls it first, so after initView selectUserType can rely on typeAdapter existing.
     */
    public final void initTypeGrid() {
        if (typeAdapter == null) {
            String[] types = getResources().getStringArray(R.array.search_types);
            typeAdapter = new ChoiceAdapter(this, types);
            typeGrid.setAdapter(typeAdapter);
            typeGrid.setOnItemClickListener((parent, view, position, id) -> {
                // Closes the panel before the choice is applied.
                switchState(6);
                typeAdapter.setSelectedIndex(position);
                typeText.setText(typeAdapter.getItemText(position));
                // Grid positions count from 0 while searchType counts from 1: position 2 becomes
                // type 3, the user search.
                searchType = position + 1;
                if (position == 0) {
                    searchEdit.setHint("请输入要搜索的视频名称");
                } else if (position == 1) {
                    searchEdit.setHint("请输入要搜索的专辑名称");
                } else if (position == 2) {
                    searchEdit.setHint("用户名/用户ID");
                }
                // With a term already entered the new type reruns the search at once; otherwise it
                // applies to the next search.
                if (!TextUtils.isEmpty(keyword)) {
                    doSearch();
                }
            });
        }
    }

    /**
     * Shows the guide tip only when newUse is set and newUse_search has not been cleared; clearing
     * it right after scheduling keeps the tip from being scheduled on later launches.
     */
    public final void showGuideIfNeeded() {
        if (SPUtils.getInstance().getBoolean("newUse", false) && SPUtils.getInstance().getBoolean("newUse_search", true)) {
            // Posted as a runnable with a 500 ms delay, so it never passes through handleMessage.
            handler.postDelayed(this::showTagTip, 500);
            SPUtils.getInstance().put("newUse_search", false);
        }
    }

    private void showTagTip() {
        // The tip is anchored to typePanel; switchState removes it on each state change.
        tagView = new CustomTagView(this, tagContainer, typePanel, "点这里可以搜索用户");
        tagView.setTagBgColor(R.color.mainBlue);
        tagView.setBgResource(R.drawable.zy_icon_tip_corners_arrow_right);
        tagView.setMarginRight(40.0F);
        tagView.init();
    }

    public final void setListener() {
        typeSwitchLayout.setOnClickListener(this);
        emptyTitleLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        typePanel.setOnClickListener(this);
        materialEntry.setOnClickListener(this);

        // The keyboard's action key is labelled search; pressing Enter is caught by the key
        // listener below.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter searches, so one press starts one search, and
                // returning true consumes it.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    LogUtil.e("发送搜索");
                    switchState(6);
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit, including setText from a history tap, updates keyword and sends a
                // suggestion request.
                keyword = s.toString();
                // Clearing the field returns to history instead of sending an empty query.
                if (s.length() == 0) {
                    loadHistory();
                } else {
                    historyLayout.setVisibility(View.GONE);
                    pageNo = 1;
                    requestSearch(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: after page 1 a pull asks for page 2; if that fails, case 0 in handler
                // sets pageNo back to 1, so the next pull asks for 2 again.
                pageNo++;
                loadingMore = true;
                requestSearch(0);
            }
        });

        resultRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the results or scrolling the suggestions drops the keyboard; returning
                // false leaves the touch to the list itself.
                hideKeyboard();
                return false;
            }
        });

        suggestListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Each 200 ms turn goes the same way round: 0 to 180 to open, then 180 to 360 to close, which
     * looks the same as 0.
     */
    public final void animateArrow(boolean show) {
        if (show) {
            if (!arrowRotated) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0f, 180f);
                animator.setDuration(200);
                animator.start();
                arrowRotated = true;
            }
        } else {
            if (arrowRotated) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180f, 360f);
                animator.setDuration(200);
                animator.start();
                arrowRotated = false;
            }
        }
    }

    /**
     * Same effect as tapping grid position 2; needs typeAdapter, which initView creates through
     * toggleTypePanel. Called from the user-search header in results and from the empty-result
     * title.
     */
    public final void selectUserType() {
        typeAdapter.setSelectedIndex(2);
        typeText.setText(typeAdapter.getItemText(2));
        searchType = 3;
        searchEdit.setHint("用户名/用户ID");
        if (!TextUtils.isEmpty(keyword)) {
            doSearch();
        }
    }

    public final void loadHistory() {
        // State 0 is shown first, even when there is no history to list.
        switchState(0);
        ArrayList<String> history = SearchHistoryManager.getInstance(getApplicationContext()).getHistoryList();
        // With no stored history and no adapter yet, nothing is built, so the footer has no click
        // listener until history exists.
        if (!history.isEmpty() || historyAdapter != null) {
            if (historyAdapter == null) {
                historyList = history;
                footerView.setOnClickListener(v -> onClearHistoryClick(v));
                historyAdapter = new HistoryAdapter(this, historyList, true);
                historyListView.setAdapter(historyAdapter);
                historyListView.setOnItemClickListener((parent, view, position, id) -> onHistoryItemClick(parent, view, position, id));
            } else {
                // Later calls refill the list object the adapter was built on and then notify the
                // adapter.
                historyList.clear();
                historyList.addAll(history);
                historyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears stored history and hides the whole history block; historyList keeps its old entries
     * until the next loadHistory reloads them from the manager.
     */
    private void onClearHistoryClick(View view) {
        SearchHistoryManager.getInstance(getApplicationContext()).clearHistory();
        historyLayout.setVisibility(View.GONE);
    }

    private void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check skips taps on the footer row, whose position equals the number of history
        // items.
        if (historyList != null && position < historyList.size()) {
            // setText first fires the text watcher's suggestion request; doSearch then sets
            // loadMode to 0, so that suggestion reply is dropped when it arrives.
            searchEdit.setText(historyList.get(position));
            GeneralUtils.setSelectionToEnd(searchEdit);
            doSearch();
        }
    }

    /**
     * Starts a fresh full search for the field's current text, from page 1.
     */
    public final void doSearch() {
        // ignore repeated triggers within 200 ms
        if (GlobalUtil.getCurrentTime() - lastSearchTime < 200) {
            return;
        }
        lastSearchTime = GlobalUtil.getCurrentTime();
        pageNo = 1;
        keyword = searchEdit.getText().toString();
        // A type of 0 is stored as 1, the same value grid position 0 gives.
        SearchHistoryManager.getInstance(getApplicationContext()).saveHistory(
                keyword,
                searchType == 0 ? 1 : searchType);
        requestSearch(0);
        // The keyboard is hidden after the request is sent, so the results are not covered.
        hideKeyboard();
    }

    /**
     * detail picks the request kind. 1 asks for suggestions, always page 1 with 20 rows, and the
     * reply comes back as code 3. 0 asks for full results, page pageNo with 16 rows, and the reply
     * comes back as code 1.
     */
    public final void requestSearch(int detail) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Only the first page of a full search shows the blocking dialog; suggestions and
        // load-more pages run without it.
        if (detail == 0 && pageNo == 1) {
            showLoadingDialog();
        }
        loadMode = detail;
        try {
            ApiResponse jsonHelper = new ApiResponse();
            jsonHelper.putInt("pageno", detail == 1 ? 1 : pageNo);
            // 16 rows per full page is also the count handleSearchResponse uses to decide whether
            // more pages exist.
            jsonHelper.putInt("pagerows", detail == 1 ? 20 : 16);
            jsonHelper.put("type", searchType);
            jsonHelper.put("value", keyword);
            jsonHelper.put("detail", detail);
            jsonHelper.put("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserInfo(this).getUserToken();
            // The token field is added only when the stored user has a non-empty token.
            if (!TextUtils.isEmpty(token)) {
                jsonHelper.put("token", token);
            }
            // The reply comes back to handler as message 1, or as message 3 for suggestions.
            HttpUtil.sendPostEncodeAndResultDecode(
                    jsonHelper.build(),
                    "https://api.service.example/api/app/vshow/abstractSearch",
                    handler,
                    detail == 1 ? 3 : 1,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or sending the request closes any dialog opened above.
            dismissLoadingDialog();
        }
    }

    /**
     * Drops a reply that arrives after the field was cleared, so the suggestion list doesn't cover
     * the history view.
     */
    public final void handleSuggestResponse(String body) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ApiResponse jsonHelper = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(jsonHelper.getCode())) {
            List dataList = jsonHelper.getDataList();
            if (dataList != null) {
                // The adapter is built on the first reply and updated afterwards; a null list
                // keeps the previous suggestions but still shows the list.
                if (suggestAdapter == null) {
                    suggestAdapter = new SearchResultAdapter(this, dataList, keyword);
                    suggestListView.setAdapter(suggestAdapter);
                } else {
                    suggestAdapter.updateData(dataList, keyword);
                }
            }
            switchState(1);
        }
    }

    /**
     * Parses a full-search reply for page pageNo and updates the grid, the empty view and paging.
     */
    public final void handleSearchResponse(String body) {
        LogUtil.e("搜索数据:" + body);
        ApiResponse jsonHelper = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(jsonHelper.getCode())) {
            // A missing list is treated as an empty one.
            List dataList = jsonHelper.getDataList() == null
                    ? new ArrayList<>()
                    : jsonHelper.getDataList();
            int count = dataList.size();
            if (count == 0) {
                // An empty later page marks the end: paging is turned off and the grid keeps what
                // it already shows.
                if (pageNo != 1) {
                    refreshLayout.setEnableLoadmore(false);
                    refreshLayout.setAutoLoadMore(false);
                    return;
                }
                // An empty first page picks its message by searchType: 1 gives state 3, 0 and 2
                // give state 4, and other values give state 5.
                if (searchType == 1) {
                    switchState(3);
                    setLoadingVisible(true);
                } else if (searchType == 0) {
                    switchState(4);
                    setLoadingVisible(true);
                } else if (searchType == 2) {
                    switchState(4);
                    setLoadingVisible(true);
                } else {
                    switchState(5);
                }
                showEmptyTitle(searchType);
            } else {
                switchState(2);
            }
            // An empty first page also reaches this point, so the adapter's data is replaced with
            // the empty list.
            if (pageNo == 1) {
                if (resultAdapter == null) {
                    resultAdapter = new SearchRcvAdapter(this, dataList);
                    resultAdapter.setListener(new SearchRcvAdapter.FollowListener() {
                        @Override
                        public void onFollow(String uuid, int position) {
                            followUser(uuid, position);
                        }
                    });
                    resultAdapter.setKeyword(keyword);
                    resultRecycler.setAdapter(resultAdapter);
                    resultRecycler.setHasFixedSize(true);
                    // Two columns: ordinary items take one span each and pair up per row.
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                    // view types 3 and 111 take the whole row
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int pos) {
                            int viewType = resultAdapter.getItemViewType(pos);
                            if (viewType == 3 || viewType == 111) {
                                return layoutManager.getSpanCount();
                            }
                            return 1;
                        }
                    });
                    resultRecycler.setLayoutManager(layoutManager);
                } else {
                    resultAdapter.setKeyword(keyword);
                    resultAdapter.setmData(dataList);
                }
                if (resultAdapter != null) {
                    // User search drops the header. Other types get a header row that offers to
                    // rerun the term as a user search; it is built once and then relabelled with
                    // the current keyword.
                    if (searchType == 3) {
                        resultAdapter.removeHeader();
                    } else {
                        View headerView = resultAdapter.getHeader();
                        if (headerView == null) {
                            View header = getLayoutInflater().inflate(R.layout.layout_search_person_title, null);
                            ((TextView) header.findViewById(R.id.tv_person_search_tip)).setText(
                                    TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue),
                                            "搜索包含“" + keyword + "”的用户",
                                            keyword));
                            header.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectUserType();
                                }
                            });
                            resultAdapter.setHeader(header);
                        } else {
                            ((TextView) headerView.findViewById(R.id.tv_person_search_tip)).setText(
                                    TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue),
                                            "搜索包含“" + keyword + "”的用户",
                                            keyword));
                        }
                    }
                }
            } else {
                resultAdapter.setKeyword(keyword);
                if (resultAdapter != null) {
                    resultAdapter.addAll(dataList);
                }
            }
            // Example: a page of 16 items keeps paging on, while a page of 9 came back short of
            // pagerows and turns it off. This applies to page 1 and to non-empty later pages.
            refreshLayout.setEnableLoadmore(count >= 16);
            refreshLayout.setAutoLoadMore(count >= 16);
        } else {
            // A failed code shows a toast and leaves the current view as it was.
            ToastUtil.show(this, "搜索失败，请重试~");
        }
    }

    /**
     * User search hides the title. Other types put the highlighted term into the first view with
     * that id and show the title; if no such view is found, its visibility is left unchanged.
     */
    public final void showEmptyTitle(int type) {
        if (type == 3) {
            emptyTitleLayout.setVisibility(View.GONE);
        } else {
            TextView tipView = findViewById(R.id.tv_person_search_tip);
            if (tipView != null) {
                tipView.setText(TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.mainBlue),
                        "搜索包含“" + keyword + "”的用户",
                        keyword));
                emptyTitleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets visibility for one screen state: 0 history, 1 suggestions, 2 results, 3 to 5 empty
     * results worded for videos, albums or users, and 6 only closes the type panel. Each call
     * first removes the guide tip if one was created.
     */
    public final void switchState(int state) {
        if (tagView != null) {
            tagView.removeViewByAnim(true);
        }
        switch (state) {
            case 0:
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                suggestListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                typePanel.setVisibility(View.GONE);
                animateArrow(false);
                setLoadingVisible(false);
                break;
            case 1:
                // State 1 leaves the result grid and the empty view as they are.
                suggestListView.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                typePanel.setVisibility(View.GONE);
                animateArrow(false);
                setLoadingVisible(false);
                break;
            case 2:
                refreshLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                suggestListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                typePanel.setVisibility(View.GONE);
                animateArrow(false);
                setLoadingVisible(false);
                break;
            case 3:
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                suggestListView.setVisibility(View.GONE);
                typePanel.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                animateArrow(false);
                // The video and album empty states also show loadingLayout, while the user state
                // hides it.
                setLoadingVisible(true);
                emptyText.setText("未搜索到相关视频");
                break;
            case 4:
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                suggestListView.setVisibility(View.GONE);
                typePanel.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                animateArrow(false);
                setLoadingVisible(true);
                emptyText.setText("未搜索到相关专辑");
                break;
            case 5:
                refreshLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                suggestListView.setVisibility(View.GONE);
                typePanel.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                animateArrow(false);
                setLoadingVisible(false);
                emptyText.setText("未搜索到相关用户");
                break;
            case 6:
                // State 6 leaves every list as it is.
                typePanel.setVisibility(View.GONE);
                animateArrow(false);
                break;
        }
    }

    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_make_material:
                MaterialProductionListActivity.open(this);
                // Clears the stored materialMadeIsNew flag once the entry has been opened.
                SPUtils.getInstance().put("materialMadeIsNew", false);
                break;
            case R.id.layout_person:
                String content = searchEdit.getText().toString();
                // While history shows, the type row opens or closes the type panel when the field
                // is empty, and switches to the results otherwise.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(content)) {
                        toggleTypePanel();
                        return;
                    }
                    switchState(2);
                    return;
                }
                // Otherwise it returns to history; state 0 hides the type panel, so
                // toggleTypePanel below opens it.
                switchState(0);
                if (typePanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                toggleTypePanel();
                break;
            case R.id.person_top:
                selectUserType();
                break;
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.type_panel:
                // Tapping the panel background, outside the grid items, closes it.
                switchState(6);
                break;
        }
    }

    /**
     * Opens or closes the type panel. Closing goes through state 6, which already turns the arrow
     * back.
     */
    public final void toggleTypePanel() {
        initTypeGrid();
        if (typePanel.getVisibility() == View.VISIBLE) {
            switchState(6);
            animateArrow(false);
            return;
        }
        typePanel.setVisibility(View.VISIBLE);
        animateArrow(true);
    }

    /**
     * Uses the window token of whichever view has focus; with no focused view the keyboard is left
     * alone.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused, and the isShowing check stops a second show while a
     * search is still loading.
     */
    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.loadingDialog);
            loadingDialog.setTitle("搜索中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
