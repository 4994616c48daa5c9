/*
 * Runs a screen that searches videos, filters them and pages through the results. The launch
 * intent sets the first type, kind and label. The first request's answer fills the type and label
 * lists, builds the filter grids in a list header and shows the first page. The handler receives
 * every answer and routes it by the mode number that was sent with the request. Each filter
 * change, made from a header grid or a drop-down popup, resets pageNo and sends a new request.
 * Load-more asks for the next page and appends to videoItems. Selection is tracked both in the id
 * fields and in the select flags on the entity objects, so the two must be changed together.
 */
package com.melnelix.z92waiyu.show.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.model.LabelEntity;
import com.melnelix.z92waiyu.show.model.SearchConditionEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GridViewUtility;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import adapter.LabelListAdapter;
import adapter.SearchConditionAdapter;
import adapter.SearchConditionListAdapter;
import adapter.VideoGridAdapter;

import listener.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiResponse;
import json.JsonUtils;

/**
 * Serves as the click listener for the header's search entry, the three filter-bar buttons and the
 * title bar, all dispatched by view id in onClick.
 */
@SuppressLint({"WrongConstant"})
public class SearchVideoTagActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    // Floating filter bar. It is shown only after the list header has scrolled off screen (see
    // setListener).
    public LinearLayout filterLayout;
    public TextView typeText;
    public FrameLayout typeButton;
    public TextView labelText;
    public FrameLayout labelButton;
    public TextView specialText;
    public FrameLayout specialButton;
    // The three drop-down popups are built on the first tap of their button and then reused.
    public PopupWindow specialPopup;
    public PopupWindow typePopup;
    public PopupWindow labelPopup;
    // Adapter over a copy of searchConditions. The copy holds the same entity objects, so select
    // flags changed by selectCondition show after notifyDataSetChanged.
    public SearchConditionAdapter specialAdapter;
    // Shared by the label and sex choices. onClick swaps its list between labelList and sexList
    // before each show.
    public SearchConditionAdapter labelPopupAdapter;

    // Inflated with no parent and attached as the list's header in initVideoList. It holds the
    // condition, type, label and sex grids and the search entry.
    public View headerView;
    public GridView conditionGrid;
    public GridView typeGrid;
    public GridView labelGrid;
    public ListView videoList;
    public TwinklingRefreshLayout refreshLayout;
    public GridView sexGrid;

    // Replaced by a fresh Gson parse on each type-list answer. The selected entry is the one whose
    // select flag is set, which selectType and selectCondition keep in step with typeId.
    public List<LabelEntity> typeList;
    // After each load, index 0 is a "全部" placeholder whose label id is -1; the real labels follow
    // it.
    public List<LabelEntity> labelList;
    //性别
    public List<LabelEntity> sexList;

    public VideoGridAdapter videoAdapter;
    public LabelListAdapter typeAdapter;
    public LabelListAdapter labelAdapter;
    public LabelListAdapter sexAdapter;
    public SearchConditionListAdapter conditionAdapter;

    /**
     * 条件列表
     */
    public ArrayList<SearchConditionEntity> searchConditions;
    /**
     * 视频列表数据，每项最多包含两个视频
     */
    public List<HashMap<String, HashMap>> videoItems;

    // Set to null by removeLoadingView, so handler and reload code must null-check it.
    public PageLoadingView loadingView;

    //搜索类型，默认单个视频
    public String videoType = "video";
    //是否为合配素材模式
    public boolean joinMode;
    //是否需要定位列表
    public boolean needsScrollToTop;

    // Counts the pages received since the last filter change. Load-more asks for pageNo + 1, and
    // onVideoListResult adds one only on success. Trace: after a filter change pageNo is 1,
    // load-more asks for page 2 and the answer sets pageNo to 2, so the next load-more asks for
    // page 3.
    public int pageNo = 1;
    // Sent as "sex" instead of labelId while joinMode is on. It takes the label id of the sexList
    // entry (0, 1 or 2), and its default 0 matches the preselected first entry.
    public int sexId;
    // Must parse as an int, because setupGridAdapters calls Integer.parseInt on it. Only the
    // values "9" and "6" make the code read a labelList from an answer.
    public String typeId = "1";
    // Left out of the request when null or empty. selectLabel turns the "全部" choice into null.
    public String labelId;
    // These names fill the three filter-bar texts in refreshFilterTexts.
    public String typeName;
    public String labelName;
    public String specialName;
    // An empty value leaves the matching key out of the request body.
    public String levelFilter = "";
    public String orderFilter = "";
    // Created on first use by showLoadingDialog and closed by dismissLoadingDialog in the handler
    // and on request errors.
    public LoadingMoreDialog loadingDialog;

    // Holds the two type entries that are taken out of typeList in join mode, so that
    // selectCondition can put them back when that mode ends.
    public LabelEntity kidsEnglishEntity;//少儿英语
    public LabelEntity songCoverEntity;//歌曲翻唱

    public TextView labelTitleView;
    public TextView subLabelTitleView;
    public LinearLayout searchEntryLayout;

    // Built with no looper argument, so it takes the looper of the thread that creates the
    // activity. Each request's mode number equals one of the cases below, which route the reply to
    // its parser.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A failure code hands arg1 to NetRequestFailManager together with the
                    // full-page loading view.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 4://加载更多回调
                    // Stops the load-more footer before the new page is appended.
                    if (refreshLayout != null) refreshLayout.finishLoadmore();
                    onVideoListResult(msg.obj.toString());
                    break;
                case 1://获取类型列表成功回调
                    // Answer to the first load or to a reload: it sets up the filters and the
                    // list.
                    onTypeListResult(msg.obj.toString());
                    break;
                case 2://获取标签成功回调
                    // Answer to a type change. It closes the dialog that selectType opened, then
                    // rebuilds the labels and the list.
                    dismissLoadingDialog();
                    onLabelListResult(msg.obj.toString());
                    break;
                case 3:
                    // Answer to a condition, label or sex change. It replaces the list contents.
                    dismissLoadingDialog();
                    onSearchResult(msg.obj.toString());
                    break;
                case 0://网络请求错误时回调
                    // On a network error both refresh footers are finished, so neither spinner
                    // stays stuck.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    dismissLoadingDialog();
                    ToastUtil.show(SearchVideoTagActivity.this, 2131755843);
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // loadData's first request reads the typeId, videoType and labelId set here.
        parseIntent();
    }

    @Override
    public void initView() {
        // Covers the container until the first type-list answer succeeds and removeLoadingView
        // takes it away.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_container);
        container.addView(loadingView);
        //初始化控件
        TextView titleView = (TextView) findViewById(R.id.tv_bar_title);
        titleView.setText("搜索视频");
        videoList = (ListView) findViewById(R.id.lv_video_list);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout21);
        // Pull-to-refresh is off; the layout is used only for load-more, which onVideoListResult
        // and the other parsers turn on or off.
        refreshLayout.setEnableRefresh(false);
        setRefreshLayout(refreshLayout);

        filterLayout = (LinearLayout) findViewById(R.id.ll_filter_layout);
        typeText = (TextView) findViewById(R.id.tv_type);
        typeButton = (FrameLayout) findViewById(R.id.fl_type);
        labelText = (TextView) findViewById(R.id.tv_label);
        labelButton = (FrameLayout) findViewById(R.id.fl_label);
        specialText = (TextView) findViewById(R.id.tv_special);
        specialButton = (FrameLayout) findViewById(R.id.fl_special);
        // The grids below are looked up inside headerView, not the activity, because the header is
        // not yet attached to any window.
        headerView = View.inflate(this, R.layout.layout_filter_panel_header, null);
        conditionGrid = (GridView) headerView.findViewById(R.id.gv_search_conditions);
        typeGrid = (GridView) headerView.findViewById(R.id.gv_video_types);
        labelGrid = (GridView) headerView.findViewById(R.id.gv_video_labels);
        sexGrid = headerView.findViewById(R.id.gv_video_sex);
        labelTitleView = headerView.findViewById(R.id.txtLabelTitle);
        subLabelTitleView = headerView.findViewById(R.id.sub_txtLabelTitle);
        searchEntryLayout = (LinearLayout) headerView.findViewById(R.id.ll_search_title_container);

        // A tap on the title scrolls the list back to its first row (see onClick).
        titleView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // searchConditions must exist before the first answer arrives, because setupGridAdapters
        // binds it to conditionGrid.
        initSearchConditions();
        // The first load sends the label id that came in the intent, as later pages do.
        requestVideoList(pageNo, 30, videoType, typeId, labelId, levelFilter, orderFilter, null, true, 1);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        // All listeners are bound here, after initView has found every view they use.
        setListener();
    }

    /**
     * 初始化搜索条件列表
     */
    public final void initSearchConditions() {
        // Builds exactly three conditions and marks selected the one whose special value equals
        // videoType; specialName becomes its label. For the three values parseIntent can set, one
        // branch always runs.
        searchConditions = new ArrayList<>();
        if ("video".equals(videoType)) {
            searchConditions.add(new SearchConditionEntity("专辑", "set", "", "", "", "", false));
            searchConditions.add(new SearchConditionEntity("单个视频", "video", "", "", "", "", true));
            searchConditions.add(new SearchConditionEntity("合配素材", "joinIden", "", "", "", "", false));
            specialName = "视频";
        } else if ("set".equals(videoType)) {
            searchConditions.add(new SearchConditionEntity("专辑", "set", "", "", "", "", true));
            searchConditions.add(new SearchConditionEntity("单个视频", "video", "", "", "", "", false));
            searchConditions.add(new SearchConditionEntity("合配素材", "joinIden", "", "", "", "", false));
            specialName = "专辑";
        } else if ("joinIden".equals(videoType)) {
            searchConditions.add(new SearchConditionEntity("专辑", "set", "", "", "", "", false));
            searchConditions.add(new SearchConditionEntity("单个视频", "video", "", "", "", "", false));
            searchConditions.add(new SearchConditionEntity("合配素材", "joinIden", "", "", "", "", true));
            specialName = "合配素材";
        }
    }

    /**
     * 元素被点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_title_container:
                // Opens the plain search screen, passing 0 to its intent factory.
                startActivity(SearchVideoActivity.newIntent(this, 0));
                break;
            case R.id.fl_special:
                //选择搜索条件
                if (specialPopup == null) {
                    createSpecialPopup();
                }
                if (specialAdapter != null) {
                    // Redraws the popup rows so the flags set by grid taps since the last show are
                    // visible.
                    specialAdapter.notifyDataSetChanged();
                }
                if (specialPopup != null) {
                    specialPopup.showAsDropDown(v, 0, 0);
                }
                break;
            case R.id.fl_type:
                if (typePopup == null) {
                    createTypePopup();
                }
                if (typeAdapter != null) {
                    typeAdapter.notifyDataSetChanged();
                }
                if (typePopup != null) {
                    typePopup.showAsDropDown(v, 0, 0);
                }
                break;
            case R.id.fl_label:
                if (labelPopup == null) {
                    createLabelPopup();
                }
                if (labelPopupAdapter != null) {
                    // In join mode the label button offers the sex choices instead of labels.
                    if ("joinIden".equals(videoType)) {
                        labelPopupAdapter.setLabels(sexList);
                    } else {
                        labelPopupAdapter.setLabels(labelList);
                    }
                }
                if (labelPopup != null && labelPopupAdapter != null) {
                    // Picks the popup height. With more than 11 rows it fills the screen below the
                    // status bar minus 94dp; otherwise it is 44dp per row. For example, 4 labels
                    // give 4 × the pixel size of 44dp, while 15 labels give the near-full-height
                    // cap.
                    int heightPx = labelPopupAdapter.getCount() > 11
                            ? (DensityUtil.getDisplayHeight(this) - DensityUtil.getStatusBarHeight(this)
                            - DensityUtil.dip2px(this, 94.0F)) :
                            labelPopupAdapter.getCount() * DensityUtil.dip2px(this, 44.0F);
                    labelPopup.setHeight(heightPx);
                    labelPopup.showAsDropDown(v, 0, 0);
                }
                break;
            case R.id.tv_bar_title:
                // ListView positions count the header as 0, so position 2 lands just past the
                // filter header.
                videoList.setSelection(2);
                break;
        }
    }

    /**
     * 视频列表返回结果
     */
    public final void onVideoListResult(String result) {
        // Handles load-more pages by appending to the list, never replacing it.
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            // Counts this page as received, so the next load-more asks for the page after it.
            pageNo = pageNo + 1;
            List list = apiResponse.getList();
            int currentDataSize = list.size();
            if (currentDataSize != 0) {
                // Videos are grouped two per row before they reach the adapter.
                List<HashMap<String, HashMap>> items = buildVideoItems(list);
                if (videoItems != null) {
                    videoItems.addAll(items);
                }
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty page means nothing is left to show.
                ToastUtil.show(this, R.string.last_one);
            }
            if (refreshLayout != null) {
                // A page shorter than the 30-row page size is treated as the last page. For
                // example, 30 items keep auto load-more on, while 12 items turn it off.
                refreshLayout.setEnableLoadmore(currentDataSize >= 30);
                refreshLayout.setAutoLoadMore(currentDataSize >= 30 ? true : false);
            }
        } else {
            ToastUtil.show(this, R.string.load_data_error);
        }
    }

    /**
     * 组装ListView需要的数据类型
     */
    public final List buildVideoItems(List list) {
        // Pairs consecutive videos into one row map under keys "1" and "2". For example, 5 videos
        // give 3 rows, and the last row has only "1". A null input gives an empty list.
        if (list == null) return new ArrayList<>();
        List items = new ArrayList<>();
        for (int i = 0; i < list.size(); i += 2) {
            HashMap map = new HashMap<>();
            map.put("1", list.get(i));
            if ((i + 1) < list.size()) {
                map.put("2", list.get(i + 1));
            }
            items.add(map);
        }
        return items;
    }

    /**
     * 搜索结果返回
     */
    public final void onSearchResult(String result) {
        // Replaces the list with the first page for the current filters, after a condition, label
        // or sex change.
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            List list = apiResponse.getList();
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list.size() >= 30);
                refreshLayout.setAutoLoadMore(list.size() >= 30 ? true : false);
            }
            if (list != null && list.size() != 0) {
                if (videoItems != null) {
                    videoItems.clear();
                }
                // A new adapter is built with the current videoType, so the rows are drawn for the
                // kind that was just chosen.
                videoItems = buildVideoItems(list);
                videoAdapter = new VideoGridAdapter(this, videoItems, videoType);
                videoList.setAdapter(videoAdapter);
            } else {
                ToastUtil.show(this, "暂无有关视频");
                // The old rows are cleared and the adapter refreshed, so results from the previous
                // filter do not stay on screen.
                videoItems.clear();
                //没有数据时需要刷新adapter
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            }
            //非合配素材的少儿英语或弹窗选择时，列表定位到第2项
            if (!"joinIden".equals(videoType) && "少儿英语".equals(typeName)) {
                videoList.setSelection(2);
            } else if (needsScrollToTop) {
                videoList.setSelection(2);
            }
            // Redraws the condition grid so its selected cell matches the new videoType.
            if (conditionAdapter != null) {
                conditionAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.show(this, R.string.load_data_error);
        }
    }

    /**
     * 类型列表返回结果
     */
    public final void onTypeListResult(String result) {
        // Handles the first-load answer: it parses types and labels, builds the header grids and
        // the video list, and turns on join mode when needed.
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            // The full-page loader is taken off only on success; a failure code keeps it and shows
            // its error state below.
            removeLoadingView();
            List list = apiResponse.getList();
            List<LabelEntity> typeListTmp = (List<LabelEntity>) apiResponse.get("typeList");
            List<LabelEntity> labelListTmp = null;
            // The label list is read only for type ids "9" and "6". For any other type,
            // labelListTmp stays null and the label views are hidden below.
            if ("9".equals(typeId) || "6".equals(typeId)) {
                labelListTmp = (List<LabelEntity>) apiResponse.get("labelList");
            }
            Gson gson = new Gson();
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list.size() >= 30);
                refreshLayout.setAutoLoadMore(list.size() >= 30 ? true : false);
            }
            //类型
            if (typeListTmp != null && typeListTmp.size() != 0) {
                if (typeList != null) {
                    typeList.clear();
                }
                // The raw typeList value is turned back into JSON and parsed with Gson, so the
                // list holds real LabelEntity objects with select flags.
                String json = JsonUtils.toJson(apiResponse.get("typeList"));
                try {
                    typeList = gson.fromJson(json, new TypeToken<List<LabelEntity>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, R.string.load_data_error);
                    // A parse failure leaves the header grids and the video list unbuilt.
                    return;
                }
                // joinMode is turned on here, after the first request was sent. That first request
                // therefore carried labelId, not sex.
                if (videoType.equals("joinIden")) {
                    //处理少儿英语
                    for (int i = 0; i < typeList.size(); i++) {
                        LabelEntity labelEntity = typeList.get(i);
                        if ("少儿英语".equals(labelEntity.getTypeName())) {
                            kidsEnglishEntity = labelEntity;
                        } else if ("歌曲翻唱".equals(labelEntity.getTypeName())) {
                            songCoverEntity = labelEntity;
                        }
                    }
                    // The two entries are kept in their fields so that leaving join mode can
                    // reinsert them.
                    typeList.remove(kidsEnglishEntity);
                    typeList.remove(songCoverEntity);
                    showSexFilter();
                    joinMode = true;
                }
            }
            //标签
            if (labelListTmp != null && labelListTmp.size() != 0) {
                if (labelList != null) {
                    labelList.clear();
                }
                String json = JsonUtils.toJson(apiResponse.get("labelList"));
                try {
                    labelList = gson.fromJson(json, new TypeToken<List<LabelEntity>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, R.string.load_data_error);
                    return;
                }
            } else {
                // With no labels, the label title, grid and filter-bar button are all hidden.
                if (labelList != null) {
                    labelList.clear();
                }
                labelTitleView.setVisibility(View.GONE);
                labelGrid.setVisibility(View.GONE);
                labelButton.setVisibility(View.GONE);
            }
            //判断typeList
            if (typeList != null && typeList.size() != 0) {
                // A "全部" entry with label id -1 is put at index 0. setupGridAdapters selects the
                // intent's label, else this entry, so the grid shows the filter the first load sent.
                if (labelList != null) {
                    LabelEntity labelEntity = new LabelEntity("", -1, "全部", -1, false);
                    labelList.add(0, labelEntity);
                }
                //适配器
                setupGridAdapters();
            }
            // The first page is paired into rows before initVideoList binds the adapter.
            if (videoItems != null) videoItems.clear();
            videoItems = buildVideoItems(list);
            initVideoList();
        } else {
            if (loadingView != null) loadingView.setNetLoadError();
        }
    }

    /**
     * 初始化GridView适配器
     */
    public final void setupGridAdapters() {
        // Marks as selected the type whose id matches typeId and takes its name for the filter
        // bar. This needs typeId to be numeric.
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).getTypeId() == Integer.parseInt(typeId)) {
                LabelEntity typeEntity = typeList.get(i);
                typeEntity.setSelect(true);
                typeName = typeEntity.getTypeName();
            }
        }
        if (labelList != null && labelList.size() > 0) {
            int selected = 0;
            // The search starts at index 1 to skip the "全部" placeholder. If labelId is null or
            // matches nothing, index 0 stays selected. For example, labelId "12" found at index 3
            // selects index 3.
            for (int i = 1; i < labelList.size(); i++) {
                if (String.valueOf(labelList.get(i).getLabelId()).equals(labelId)) selected = i;
            }
            labelList.get(selected).setSelect(true);
            labelName = labelList.get(selected).getLabelName();
        }
        typeAdapter = new LabelListAdapter(this, typeList);
        typeGrid.setAdapter(typeAdapter);
        // The grids sit inside a list header, so their height is set from their rows at 3 columns
        // per row instead of letting them scroll.
        GridViewUtility.setGridViewHeightBasedOnChildren(typeGrid, 3);
        typeAdapter.setListener(new ItemClickListener() {
            @Override
            public void onClick(int itemId) {
                selectType(itemId);
            }
        });
        labelAdapter = new LabelListAdapter(this, labelList);
        labelGrid.setAdapter(labelAdapter);
        GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
        labelAdapter.setListener(new ItemClickListener() {
            @Override
            public void onClick(int itemId) {
                // Grid taps set this flag to false and popup taps set it to true. The result
                // handlers read the flag to decide whether to scroll past the header.
                needsScrollToTop = false;
                SearchVideoTagActivity.this.selectLabel(itemId);
            }
        });
        conditionAdapter = new SearchConditionListAdapter(this, searchConditions);
        conditionGrid.setAdapter(conditionAdapter);
        conditionAdapter.setListener(new ItemClickListener() {
            @Override
            public void onClick(int itemId) {
                needsScrollToTop = false;
                SearchVideoTagActivity.this.selectCondition(itemId);
            }
        });
        // Writes the names chosen above into the filter bar.
        refreshFilterTexts();
    }

    /**
     * 初始化视频列表
     */
    public final void initVideoList() {
        // Attaches the header and the adapter, and starts the load-more listener that asks for the
        // pages after the first.
        if (videoItems == null) videoItems = new ArrayList<>();
        videoAdapter = new VideoGridAdapter(this, videoItems, videoType);
        //添加列表头
        videoList.addHeaderView(headerView);
        videoList.setAdapter(videoAdapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                //加载更多
                // Each load-more asks for the next page with the current filters. pageNo is reset
                // to 1 by every filter change.
                requestVideoList(pageNo + 1, 30, videoType, typeId, labelId, levelFilter, orderFilter, null, false, 4);
            }
        });
    }


    /**
     * 请求视频列表
     */
    public final void requestVideoList(int pageNo, int pageRows, String type, String typeId, String labelId, String level,
                                  String order, String name, boolean queryData, int mode) {
        // Builds the JSON request body from the arguments. The mode number is passed to
        // HttpUtil.sendPost with the handler and matches one of the handler's cases.
        try {
            ApiResponse jsonObject = new ApiResponse();
            jsonObject.putNumber("pageno", pageNo);
            jsonObject.putNumber("pagerows", pageRows);
            jsonObject.put("type", type);
            // Callers whose answers are read for typeList or labelList (modes 1 and 2) pass true,
            // which sends 0; every other caller sends 1.
            if (queryData) {
                jsonObject.put("queryData", 0);
            } else {
                jsonObject.put("queryData", 1);
            }
            jsonObject.put("typeId", typeId);
            if (level != null && !"".equals(level)) {
                jsonObject.put("level", level);
            }
            if (order != null && !"".equals(order)) {
                jsonObject.put("order", order);
            }
            if (name != null && !"".equals(name)) {
                jsonObject.put("name", name);
            }
            // In join mode the sex filter takes the place of the label filter, so labelId is never
            // sent alongside sex.
            if (joinMode) {
                jsonObject.put("sex", sexId);
            } else {
                if (labelId != null && !"".equals(labelId)) {
                    jsonObject.put("labelId", labelId);
                }
            }

            // Only the first-load mode passes the extra true argument to sendPost.
            if (mode == 1) {
                HttpUtil.sendPost(jsonObject.toJsonString(), "https://api.videoapp.example/api/app/vshow/search", handler, mode, true, getRequestTag());
            } else {
                HttpUtil.sendPost(jsonObject.toJsonString(), "https://api.videoapp.example/api/app/vshow/search", handler, mode, getRequestTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If building the body fails, no answer will come, so the dialog is closed here.
            dismissLoadingDialog();
        }
    }

    /**
     * 创建搜索条件弹窗
     */
    public final void createSpecialPopup() {
        // Without conditions no popup is built, and onClick then skips the show.
        if (searchConditions == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.layout_popup_label, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_popup_labels);
        ArrayList<SearchConditionEntity> items = new ArrayList<>();
        items.addAll(searchConditions);
        specialAdapter = new SearchConditionAdapter(this, items);
        listView.setAdapter(specialAdapter);
        // The popup is one third of the screen wide and as tall as its rows.
        specialPopup = new PopupWindow(view, DensityUtil.getDisplayWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        specialPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        specialPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        specialPopup.setFocusable(true);
        // A transparent background is set on the popup.
        specialPopup.setBackgroundDrawable(new ColorDrawable(0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                specialPopup.dismiss();
                needsScrollToTop = true;
                selectCondition(position);
            }
        });
    }

    /**
     * 选择搜索条件
     */
    public final void selectCondition(int position) {
        // Selects the condition at position and deselects the others, then requests the first page
        // of the new kind with mode 3.
        for (int i = 0; i < searchConditions.size(); i++) {
            if (i == position) {
                SearchConditionEntity entity = searchConditions.get(i);
                if (entity.isSelect()) return;
                entity.setSelect(true);
                specialName = entity.getSpecialName();
                videoType = entity.getSpecial();
                // Any change of kind restarts paging at page 1.
                pageNo = 1;
                // Entering join mode removes "少儿英语" and "歌曲翻唱" from typeList. It makes "奇趣动漫" the
                // selected type, taking its id and clearing labelId, deselects every other type,
                // and swaps the label grid for the sex grid.
                boolean isJoin = videoType.equals("joinIden");
                if (isJoin) {
                    //处理少儿英语
                    for (int j = 0; j < typeList.size(); j++) {
                        LabelEntity typeEntity = typeList.get(j);
                        if ("少儿英语".equals(typeEntity.getTypeName())) {
                            kidsEnglishEntity = typeEntity;
                        } else if ("歌曲翻唱".equals(typeEntity.getTypeName())) {
                            songCoverEntity = typeEntity;
                        } else if ("奇趣动漫".equals(typeEntity.getTypeName())) {
                            if (typeEntity.isSelect()) {
                                continue;
                            } else {
                                typeEntity.setSelect(true);
                                typeName = typeEntity.getTypeName();
                                typeId = String.valueOf(typeEntity.getTypeId());
                                pageNo = 1;
                                labelId = "";
                                refreshFilterTexts();
                            }
                        } else {
                            typeList.get(j).setSelect(false);
                        }
                    }
                    typeList.remove(kidsEnglishEntity);
                    typeList.remove(songCoverEntity);
                    if (typeAdapter != null) typeAdapter.notifyDataSetChanged();
                    showSexFilter();
                    joinMode = true;
                } else {
                    // Leaving join mode puts the two removed types back at index 0. The song entry
                    // goes in second, so it ends first: [A, B] becomes [K, A, B] and then [S, K,
                    // A, B].
                    if (joinMode) {
                        if (kidsEnglishEntity != null) {
                            kidsEnglishEntity.setSelect(false);
                            typeList.add(0, kidsEnglishEntity);
                        }
                        if (songCoverEntity != null) {
                            songCoverEntity.setSelect(false);
                            typeList.add(0, songCoverEntity);
                        }
                        if (typeAdapter != null) typeAdapter.notifyDataSetChanged();
                    }
                    joinMode = false;
                    if (subLabelTitleView.getVisibility() == View.VISIBLE) subLabelTitleView.setVisibility(View.GONE);
                    if(sexGrid.getVisibility() == View.VISIBLE)sexGrid.setVisibility(View.GONE);
                    // The label title, grid and button come back only for type ids "9" and "6",
                    // the only types that carry labels.
                    if (labelTitleView.getVisibility() == View.GONE && ("9".equals(typeId) || "6".equals(typeId))) {
                        labelTitleView.setVisibility(View.VISIBLE);
                    }
                    if (labelGrid.getVisibility() == View.GONE && ("9".equals(typeId) || "6".equals(typeId))) {
                        labelGrid.setVisibility(View.VISIBLE);
                    }
                    if (labelButton.getVisibility() == View.GONE && ("9".equals(typeId) || "6".equals(typeId))) {
                        labelButton.setVisibility(View.VISIBLE);
                    }
                }
                showLoadingDialog();
                // Mode 3 routes the answer to onSearchResult, which replaces the list.
                requestVideoList(pageNo, 30, videoType, typeId, labelId, levelFilter, orderFilter, null, false, 3);
                refreshFilterTexts();
            } else {
                SearchConditionEntity entity = searchConditions.get(i);
                entity.setSelect(false);
            }
        }
        // Hands the updated flags to the header's condition grid.
        if (conditionAdapter != null) conditionAdapter.setItems(searchConditions);
    }

    /**
     * 显示加载对话框
     */
    public final void showLoadingDialog() {
        // The dialog is built once. The isShowing check keeps repeated filter taps from showing it
        // twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.dialog);
            loadingDialog.setTitle("素材搜索中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载对话框
     */
    public final void dismissLoadingDialog() {
        // Safe to call before any dialog exists, which the handler's error path relies on.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * 刷新筛选条件文字
     */
    public final void refreshFilterTexts() {
        // Called after every selection change so the bar matches the fields.
        specialText.setText(specialName);
        typeText.setText(typeName);
        labelText.setText(labelName);
    }

    /**
     * 创建类型弹出窗
     */
    public final void createTypePopup() {
        // Does nothing until the first answer has filled typeList; onClick then skips the show.
        if (typeList == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.layout_popup_label, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_popup_labels);

        List<LabelEntity> items = new ArrayList<>();
        items.addAll(typeList);
        SearchConditionAdapter adapter = new SearchConditionAdapter(this, typeList);

        listView.setAdapter(adapter);
        // Same one-third width and content height as the condition popup.
        typePopup = new PopupWindow(view, DensityUtil.getDisplayWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        typePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        typePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        typePopup.setFocusable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes first, and needsScrollToTop is set so the result handler
                // scrolls past the header.
                typePopup.dismiss();
                needsScrollToTop = true;
                selectType(position);
            }
        });
    }

    /**
     * 选择类型时回调
     */
    public final void selectType(int position) {
        // Selects the type at position, clears labelId, and requests page 1 with mode 2. It sends
        // no label and empty level and order, and sets queryData, so onLabelListResult can rebuild
        // the labels for the new type.
        for (int i = 0; i < typeList.size(); i++) {
            if (i == position) {
                LabelEntity entity = typeList.get(i);
                if (entity.isSelect()) return;
                entity.setSelect(true);
                typeName = entity.getTypeName();
                typeId = String.valueOf(entity.getTypeId());
                pageNo = 1;
                labelId = "";
                showLoadingDialog();
                // labelId is passed as null here, not from the field, so the new type's first page
                // is not narrowed by a label.
                requestVideoList(pageNo, 30, videoType, typeId, null, "", "", null, true, 2);
                refreshFilterTexts();
            } else {
                LabelEntity entity = typeList.get(i);
                entity.setSelect(false);
            }
        }
        if (typeAdapter != null) typeAdapter.notifyDataSetChanged();
    }

    /**
     * 创建标签弹窗
     */
    public final void createLabelPopup() {
        // In join mode the sex list is required, otherwise the label list. If the one needed is
        // missing, nothing is built and the next tap tries again.
        List<LabelEntity> items = new ArrayList<>();
        if(joinMode){
            if(sexList == null)return;
            items.addAll(sexList);
        }else{
            if(labelList == null)return;
            items.addAll(labelList);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.layout_popup_label, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_popup_labels);
        labelPopupAdapter = new SearchConditionAdapter(this, sexList);
        listView.setAdapter(labelPopupAdapter);
        // The height of 200 is only a start value; onClick sets the real height from the row count
        // before each show.
        labelPopup = new PopupWindow(view, DensityUtil.getDisplayWidth(this) / 3, 200, true);
        labelPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        labelPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        labelPopup.setFocusable(true);
        labelPopup.setBackgroundDrawable(new ColorDrawable(0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                labelPopup.dismiss();
                needsScrollToTop = true;
                // Routes the tapped row to the sex handler or the label handler, matching the list
                // that onClick loaded.
                if("joinIden".equals(videoType)){
                    SearchVideoTagActivity.this.selectSexFilter(position);
                }else{
                    SearchVideoTagActivity.this.selectLabel(position);
                }
            }
        });
    }

    /**
     * 选择标签时回调
     */
    public final void selectLabel(int position) {
        // Selects the label at position and requests page 1 with mode 3, which onSearchResult
        // handles.
        for (int i = 0; i < labelList.size(); i++) {
            if (i == position) {
                LabelEntity entity = labelList.get(i);
                if (entity.isSelect()) return;
                entity.setSelect(true);
                labelName = entity.getLabelName();
                // The "全部" placeholder has id -1 and becomes null, so requestVideoList sends no
                // labelId. For example, id 12 is sent as "12", while -1 sends none.
                labelId = entity.getLabelId() == -1 ? null : String.valueOf(entity.getLabelId());
                pageNo = 1;
                showLoadingDialog();
                requestVideoList(pageNo, 30, videoType, typeId, labelId, levelFilter, orderFilter, null, false, 3);
                refreshFilterTexts();
            } else {
                LabelEntity entity = labelList.get(i);
                entity.setSelect(false);
            }
        }
        if (labelAdapter != null) labelAdapter.notifyDataSetChanged();
    }

    /**
     * Activity销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and detaches the loader if the first answer never arrived.
        removeLoadingView();
        videoAdapter = null;
        labelAdapter = null;
    }

    /**
     * 隐藏筛选面板
     */
    public final void hideFilterPanel() {
        // Fades the floating filter bar out over 400 ms; it does nothing if the bar is already
        // hidden.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(400L);
            filterLayout.startAnimation(alphaAnimation);
            filterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示筛选面板
     */
    public final void showFilterPanel() {
        // Fades the bar in over 400 ms, only from the hidden state, so repeated scroll events do
        // not restart the animation.
        if (filterLayout.getVisibility() == View.GONE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(400L);
            filterLayout.startAnimation(alphaAnimation);
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置监听
     */
    public final void setListener() {
        // All four views share this activity's onClick, which tells them apart by id.
        searchEntryLayout.setOnClickListener(this);
        specialButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        labelButton.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // A reload repeats the first load from page 1 with mode 1, so onTypeListResult
                // rebuilds everything.
                pageNo = 1;
                requestVideoList(pageNo, 30, videoType, typeId, labelId, levelFilter, orderFilter, null, true, 1);
            }
        });
        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the header (position 0) is on screen, its grids already show the filters,
                // so the floating bar is hidden; once the header scrolls off, the bar appears.
                if (firstVisibleItem == 0) {
                    hideFilterPanel();
                } else {
                    showFilterPanel();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_video_tag;
    }

    public final void parseIntent() {
        Intent intent = getIntent();
        // typeId keeps its default when the extra is missing. Join material always forces typeId "4",
        // and an unknown type keeps the default "video".
        String extraTypeId = intent.getStringExtra("typeId");
        if (extraTypeId != null) typeId = extraTypeId;
        String type = intent.getStringExtra("type");
        if ("video".equals(type)) {//单个视频
            videoType = "video";
        } else if ("set".equals(type)) {//专辑
            videoType = "set";
        } else if ("joinIden".equals(type)) {//合配
            videoType = "joinIden";
            typeId = "4";
        }
        // Stays null when the extra is absent. setupGridAdapters then selects the "全部" entry.
        labelId = intent.getStringExtra("labelId");
    }

    //显示合配的筛选条件
    public final void showSexFilter(){
        // Shows the sex grid and its title in place of the label grid and title.
        initSexFilter();
        subLabelTitleView.setVisibility(View.VISIBLE);
        sexGrid.setVisibility(View.VISIBLE);
        labelTitleView.setVisibility(View.GONE);
        labelGrid.setVisibility(View.GONE);
    }


    //初始化性别筛选条件
    public final void initSexFilter(){
        // Builds the three sex choices and binds their grid only once. "不限" starts selected with
        // id 0, matching sexId's default, and the others have ids 1 and 2.
        if (sexList == null) {
            sexList = new ArrayList<>();
            sexList.add(new LabelEntity("合配素材", 2, "不限", 0, true));
            sexList.add(new LabelEntity("合配素材", 2, "男", 1, false));
            sexList.add(new LabelEntity("合配素材", 2, "女", 2, false));
            sexAdapter = new LabelListAdapter(this, sexList);
            sexGrid.setAdapter(sexAdapter);
            sexAdapter.setListener(new ItemClickListener() {
                @Override
                public void onClick(int itemId) {
                    needsScrollToTop = false;
                    selectSexFilter(itemId);
                }
            });
        }
    }

    /**
     * 选择性别筛选时回调
     */
    public final void selectSexFilter(int position) {
        // Selects the sex at position and requests page 1 with mode 3. The labelId passed here is
        // dropped by requestVideoList because joinMode is on.
        for (int i = 0; i < searchConditions.size(); i++) {
            if (i == position) {
                LabelEntity entity = sexList.get(i);
                if (entity.isSelect()) return;
                entity.setSelect(true);
                // The entry's label id becomes the "sex" value sent with the request.
                sexId = entity.getLabelId();
                labelName = entity.getLabelName();
                pageNo = 1;
                showLoadingDialog();
                requestVideoList(pageNo, 30, videoType, typeId, labelId, levelFilter, orderFilter, null, false, 3);
                refreshFilterTexts();
            } else {
                LabelEntity entity = sexList.get(i);
                entity.setSelect(false);
            }
        }
        if (sexAdapter != null) sexAdapter.notifyDataSetChanged();
    }

    /**
     * 标签返回成功回调
     */
    public final void onLabelListResult(String result){
        // Handles the answer to a type change (mode 2). It rebuilds the label list and grid for
        // the new type and replaces the videos with its first page.
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            List list = apiResponse.getList();
            List<LabelEntity> labelListTmp = null;
            // Labels are read only for type ids "9" and "6"; any other type hides the label views
            // below.
            if (typeId.equals("9") || "6".equals(typeId)) {
                labelListTmp = (List<LabelEntity>) apiResponse.get("labelList");
            }
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list.size() >= 30);
                refreshLayout.setAutoLoadMore(list.size() >= 30 ? true : false);
            }
            //标签
            if (labelListTmp != null && labelListTmp.size() != 0) {
                // In join mode the label views stay hidden, because the sex grid stands in for
                // them.
                if(!joinMode) {
                    labelGrid.setVisibility(View.VISIBLE);
                    labelTitleView.setVisibility(View.VISIBLE);
                    labelButton.setVisibility(View.VISIBLE);
                }
                if (labelList != null) {
                    labelList.clear();
                }
                // Turns the raw label data back into JSON and parses it, so the list holds
                // LabelEntity objects.
                String json = JsonUtils.toJson(labelListTmp);
                labelList = new Gson().fromJson(json, new TypeToken<List<LabelEntity>>() {
                }.getType());
            } else {
                labelGrid.setVisibility(View.GONE);
                labelTitleView.setVisibility(View.GONE);
                labelButton.setVisibility(View.GONE);
                if (labelList != null) {
                    labelList.clear();
                }
            }
            if (labelList != null && labelList.size() != 0) {
                if(!joinMode) {
                    labelGrid.setVisibility(View.VISIBLE);
                    labelTitleView.setVisibility(View.VISIBLE);
                    labelButton.setVisibility(View.VISIBLE);
                }
                // The "全部" placeholder goes first again. refreshLabelGrid then selects it, which
                // matches labelId having been cleared by selectType.
                LabelEntity entity = new LabelEntity("", -1, "全部", -1, false);
                labelList.add(0, entity);
                refreshLabelGrid();
            } else {
                labelGrid.setVisibility(View.GONE);
                labelTitleView.setVisibility(View.GONE);
                labelButton.setVisibility(View.GONE);
            }
            // An empty first page clears the old rows, so results from the previous type do not
            // stay on screen.
            if (list == null || list.size() == 0) {
                if (videoAdapter != null && videoItems != null) {
                    videoItems.clear();
                    videoAdapter.notifyDataSetChanged();
                }
                ToastUtil.show(this, R.string.last_one);
            } else {
                if (videoItems != null) videoItems.clear();
                videoItems = buildVideoItems(list);
                videoAdapter = new VideoGridAdapter(this, videoItems, videoType);
                videoList.setAdapter(videoAdapter);
            }
            // Join mode hides the label grid and title whatever the answer contained.
            if(joinMode){
                labelGrid.setVisibility(View.GONE);
                labelTitleView.setVisibility(View.GONE);
            }
            //弹窗选择或非合配素材的少儿英语时，列表定位到第2项
            if(needsScrollToTop)videoList.setSelection(2);
            // The "少儿英语" type outside join mode also scrolls past the header.
            if (!"joinIden".equals(videoType) && "少儿英语".equals(typeName)) {
                videoList.setSelection(2);
            }
        }else{
            ToastUtil.show(this, R.string.load_data_error);
        }
    }

    //刷新标签列表
    public final void refreshLabelGrid(){
        // Selects index 0, the "全部" placeholder, and shows its name. This assumes the caller has
        // just put that entry at the front.
        labelList.get(0).setSelect(true);
        labelName = labelList.get(0).getLabelName();
        refreshFilterTexts();
        // A new adapter is made because labelList was replaced by a new list object.
        labelAdapter = new LabelListAdapter(this, labelList);
        labelGrid.setAdapter(labelAdapter);
        GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
        labelAdapter.setListener(new ItemClickListener() {
            @Override
            public void onClick(int itemId) {
                needsScrollToTop = false;
                SearchVideoTagActivity.this.selectLabel(itemId);
            }
        });
    }

    // Stops the loader, hides it, detaches it and nulls the field, so a later call from onDestroy
    // does nothing.
    public final void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = (FrameLayout) findViewById(R.id.fl_container);
            layout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
