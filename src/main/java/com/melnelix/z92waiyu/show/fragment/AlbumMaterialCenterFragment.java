/*
 * Shows paged search results as a two-column grid that the user can filter by a type and an
 * optional label. onCreateView inflates the layout once, wires the listeners and sends the first
 * requestData; the POST reply comes back through messageHandler, which passes successful replies
 * to handleSearchResponse. On the first successful reply that method builds the type and label
 * grids, rebuilds only the label grid on replies coded 2 (sent after a type change), and fills or
 * appends to the recycler adapter. Choices made in the header grids or in the two drop-down popups
 * all go through selectType or selectLabel, which reset pageNo to 1 and request again. pageNo,
 * typeId, labelId and the select flags in typeList and labelList are the state these calls share.
 */
package com.melnelix.z92waiyu.show.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.BaseVideoSearchActivity;
import com.melnelix.z92waiyu.show.adapter.SearchListRcvAdapter;
import com.melnelix.z92waiyu.show.model.LabelNewEntity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridViewUtility;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import adapter.LabelNewAdapter;
import adapter.LabelAdapter;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import api.ApiResponse;
import json.JsonUtils;

/**
 * Acts as the click listener for the two filter bars inside the floating filterLayout, which open
 * the type and label popups.
 */
public class AlbumMaterialCenterFragment extends BaseFragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public LinearLayout filterLayout;
    public TextView typeNameText, labelNameText, labelTitleText;
    public LoadingMoreDialog loadingDialog;
    public GridView typeGridView, labelGridView;
    public PopupWindow typePopup, labelPopup;
    public View headerView;

    /**
     * Both lists are handed to the header grid adapters and to the popup adapters, so a position
     * from either view is used as an index into the same list.
     */
    public List<LabelNewEntity> typeList, labelList;
    public LabelAdapter typeAdapter;
    public LabelNewAdapter labelPopupAdapter;

    public GridLayoutManager gridLayoutManager;
    public SearchListRcvAdapter searchAdapter;

    /**
     * One-based page counter: load-more raises it before the request, and every failure path
     * lowers it again.
     */
    public int pageNo = 1;
    /**
     * type "set" goes out as the "type" parameter and as the adapter keyword; typeId falls back to
     * "1", and labelName starts as the label of the "全部" entry that stands for no label.
     */
    public String type = "set", typeName, labelId, typeId = "1", labelName = "全部";

    public FrameLayout typeContainer, labelContainer;

    /**
     * filterEnabled gates showFilterView; kidsEnglishSelected is set when the starting type is
     * named "少儿英语" and drives one forced scroll; popupSelected is true when the latest choice came
     * from a popup and false when it came from the header label grid built by setupLabelGrid.
     */
    public boolean filterEnabled, kidsEnglishSelected, popupSelected;

    public LabelAdapter labelAdapter;

    /**
     * The ids are read back in onCreate by readArguments, where a missing or empty typeId becomes
     * "1" and labelId may stay null.
     */
    public static AlbumMaterialCenterFragment newInstance(String typeId, String labelId) {
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        args.putString("labelId", labelId);
        AlbumMaterialCenterFragment fragment = new AlbumMaterialCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing until the first successful page-one reply has created gridLayoutManager.
     */
    public void scrollToTop() {
        if (gridLayoutManager != null) {
            gridLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * 绑定筛选数据
     */
    public final void bindFilterLists(List<?> labelArray, List<?> typeArray) {
        // The type grid is built only when the reply carries at least one type; otherwise typeList
        // and typeAdapter keep whatever they held.
        if (typeArray != null && typeArray.size() != 0) {
            if (typeList != null) typeList.clear();
            String json = JsonUtils.toJson(typeArray);
            Gson gson = new Gson();
            try {
                // On a parse failure the method shows a toast and returns, so the label grid and
                // the bar titles are also left as they were.
                typeList = gson.fromJson(json, new TypeToken<List<LabelNewEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(R.string.error_data_exception);
                return;
            }

            for (int i = 0; i < typeList.size(); i++) {
                // Marks the entry whose id equals typeId, e.g. typeId "6" selects the entry with
                // typeId 6 and its name becomes the title shown in the type bar.
                if (typeList.get(i).getTypeId() == Integer.parseInt(typeId)) {
                    LabelNewEntity labelNewEntity = typeList.get(i);
                    labelNewEntity.setSelect(true);
                    typeName = labelNewEntity.getTypeName();
                    // This flag makes handleSearchResponse scroll past the header even when the
                    // filter bar is hidden.
                    if ("少儿英语".equals(typeName)) {
                        kidsEnglishSelected = true;
                    }
                }
            }
            typeAdapter = new LabelAdapter(getContext(), typeList);
            typeGridView.setAdapter(typeAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(typeGridView, 3);
            typeAdapter.setListener(this::onTypeClicked);
        }

        // labelList is rebuilt with a leading "全部" entry of id -1, which starts selected only when
        // no labelId was given.
        labelList = new ArrayList<>();

        LabelNewEntity labelNewEntity = new LabelNewEntity();
        labelNewEntity.setLabelName("全部");
        labelNewEntity.setLabelId(-1);
        labelNewEntity.setSelect(TextUtils.isEmpty(labelId));
        labelList.add(labelNewEntity);

        // With no labels in the reply, labelList holds only the "全部" entry and the label grid's
        // visibility is not changed here.
        if (labelArray != null && labelArray.size() != 0) {
            String json = JsonUtils.toJson(labelArray);
            Gson gson = new Gson();
            labelList.addAll(gson.fromJson(json, new TypeToken<List<LabelNewEntity>>() {
            }.getType()));
            // If labelId matches no entry, e.g. "12" with no label 12 in the reply, index 0 ("全部")
            // is selected instead so that one entry is always marked.
            boolean hasSelected = false;
            if (!TextUtils.isEmpty(labelId)) {
                for (int i = 0, size = labelList.size(); i < size; i++) {
                    if (labelList.get(i).getLabelId() == Integer.parseInt(labelId)) {
                        labelList.get(i).setSelect(true);
                        hasSelected = true;
                        break;
                    }
                }
            }
            if (!hasSelected && labelList.size() > 0) {
                labelList.get(0).setSelect(true);
            }
            labelGridView.setVisibility(View.VISIBLE);
            labelTitleText.setVisibility(View.VISIBLE);
            labelAdapter = new LabelAdapter(getContext(), labelList);
            labelAdapter.setListener(this::selectLabel);
            labelGridView.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGridView, 3);
        }

        // Pushes typeName and the current labelName into the two bar titles.
        refreshTitles();
    }

    /**
     * Called for replies coded 2, after the type has changed, to replace the label grid with the
     * new type's labels.
     */
    public final void updateLabelList(List<?> labelArray) {
        if (labelArray == null || labelArray.size() == 0) {
            labelGridView.setVisibility(View.GONE);
            labelTitleText.setVisibility(View.GONE);
            // Clears the list in place, so the check below sees an empty list and takes the hide
            // branch as well.
            if (labelList != null) labelList.clear();
            labelName = "全部";
        } else {
            labelGridView.setVisibility(View.VISIBLE);
            labelTitleText.setVisibility(View.VISIBLE);
            if (labelList != null) labelList.clear();
            String json = JsonUtils.toJson(labelArray);
            // labelList now refers to a new list; onClick hands it to the label popup adapter
            // through setLabels before the popup is shown.
            labelList = new Gson().fromJson(json, new TypeToken<List<LabelNewEntity>>() {
            }.getType());
        }

        // This second check covers an empty input as well as a parse that yields null or no
        // entries.
        if (labelList == null || labelList.size() == 0) {
            labelGridView.setVisibility(View.GONE);
            labelTitleText.setVisibility(View.GONE);
            labelName = "全部";
            refreshTitles();
        } else {
            labelGridView.setVisibility(View.VISIBLE);
            labelTitleText.setVisibility(View.VISIBLE);
            // Puts back the "全部" entry with id -1, which selectLabel turns into a null labelId.
            LabelNewEntity labelNewEntity = new LabelNewEntity("", -1, "全部", -1, false);
            labelList.add(0, labelNewEntity);
            // setupLabelGrid selects index 0, so after a type change the label always starts again
            // at "全部", matching the labelId that selectType cleared.
            setupLabelGrid();
        }
    }

    /**
     * Called once from onCreateView, right after initView has found the views it uses.
     */
    public final void bindListeners() {
        typeContainer.setOnClickListener(this);
        labelContainer.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request; if the request fails, messageHandler or
                // handleSearchResponse lowers it again.
                pageNo += 1;
                // Both paths use code 1, so their replies never rebuild the label grid.
                requestData(1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestData(1);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (gridLayoutManager == null) return;
                // Position 0 is the header holding the type and label grids; while it is the first
                // visible item the floating bar is hidden, and once it scrolls away the bar is
                // shown if filterEnabled.
                if (gridLayoutManager.findFirstVisibleItemPosition() == 0) {
                    hideFilterView();
                } else {
                    showFilterView();
                }
            }
        });
    }

    /**
     * requestType is handed to HttpUtil together with messageHandler; selectType passes 2 and
     * every other caller passes 1, and handleSearchResponse rebuilds the label grid only for 2.
     */
    public final void requestData(int requestType) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putInt("pageno", pageNo);
            // 30 rows per page; handleSearchResponse compares the reply size with this same 30 to
            // decide whether more pages exist.
            apiResponse.putInt("pagerows", 30);
            apiResponse.put("type", type);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("typeId", typeId);

            // 设置是否查询过滤器数据
            if (pageNo == 1) {
                apiResponse.put("queryData", 0);
            } else {
                apiResponse.put("queryData", 1);
            }
            // A null or empty labelId leaves the parameter out, which is how the "全部" choice is
            // sent.
            if (!TextUtils.isEmpty(labelId)) {
                apiResponse.put("labelId", labelId);
            }
            String s = apiResponse.buildParams();
            String url = "https://api.service.example/api/app/vshow/v3/search";
            HttpUtil.sendPostEncode(s, url, messageHandler, requestType, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    /**
     * Requires a non-empty labelList; updateLabelList calls it only after putting the "全部" entry
     * at index 0.
     */
    public final void setupLabelGrid() {
        labelList.get(0).setSelect(true);
        labelName = labelList.get(0).getLabelName();
        refreshTitles();
        labelAdapter = new LabelAdapter(getContext(), labelList);
        labelGridView.setAdapter(labelAdapter);
        GridViewUtility.setGridViewHeightBasedOnChildren(labelGridView, 3);
        // Unlike the listener set in bindFilterLists, this one clears popupSelected before
        // selecting.
        labelAdapter.setListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                popupSelected = false;
                selectLabel(position);
            }
        });
    }

    public final void refreshTitles() {
        typeNameText.setText(typeName);
        labelNameText.setText(labelName);
    }

    /**
     * The dialog is created once and reused, and shown only when not already showing, so quick
     * repeated choices do not stack dialogs.
     */
    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(getContext(), R.style.CustomDialog);
            loadingDialog.setTitle("素材搜索中...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * and replies are processed there.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every reply, success or failure, first stops the pull and load-more animations and
            // closes the loading dialog.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            dismissLoadingDialog();
            switch (msg.what) {
                case 2:
                    handleSearchResponse(msg.obj.toString(), 2);
                    break;
                case 1:
                    handleSearchResponse(msg.obj.toString(), 1);
                    break;
                // what -1 and 0 are the network failure cases. Unknown codes fall through silently.
                case -1:
                case 0:
                    // Rolls back the load-more step so the next pull asks for the same page again:
                    // a failed page 3 leaves pageNo at 2, and the next load-more requests 3.
                    if (pageNo > 1) pageNo -= 1;
                    ToastUtil.showToast(R.string.error_network_again);
                    break;
            }
        }
    };

    /**
     * A reply counts as a success only when its code is "0000"; any other code is handled like a
     * network failure.
     */
    public final void handleSearchResponse(String json, int requestType) {
        ApiResponse result = new ApiResponse(json);
        if ("0000".equals(result.getCode())) {
            List dataList = result.getList();
            List<?> labelArray = null;
            // Labels are read only for typeId "9" or "6"; for every other type labelArray stays
            // null, so the label grid ends up with only "全部" or is hidden.
            if ("9".equals(typeId) || "6".equals(typeId)) {
                labelArray = (List<?>) result.get("labelList");
            }
            List<?> typeArray = (List<?>) result.get("typeList");
            // An empty list makes bindFilterLists skip the type grid rather than read a null.
            if (typeArray == null) {
                typeArray = new ArrayList<>();
            }
            if (dataList == null || dataList.isEmpty()) {
                ToastUtil.showToast("暂无有关视频");
            }

            if (refreshLayout != null && dataList != null) {
                // A full page suggests more rows: 30 items turn load-more on, 12 turn it off.
                refreshLayout.setEnableLoadmore(dataList.size() >= 30);
                refreshLayout.setAutoLoadMore(dataList.size() >= 30);
            }
            // 构造主页面筛选控件
            if (searchAdapter == null) {
                // searchAdapter is still null only until the first page-one success, so the filter
                // grids are built from that reply alone.
                bindFilterLists(labelArray, typeArray);
            }
            // 更新主页面筛选控件
            if (requestType == 2) {
                updateLabelList(labelArray);
            }
            if (pageNo == 1) {
                // The adapter, layout manager and item decoration are created once; later page-one
                // replies only swap the data, so the decoration is not added twice.
                if (searchAdapter == null) {
                    searchAdapter = new SearchListRcvAdapter(getContext(), dataList, type);
                    searchAdapter.setHeader(headerView);
                    recyclerView.setHasFixedSize(true);
                    gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    // The header and items of view types 111, 222 and 333 take both columns; every
                    // other item takes one.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (searchAdapter.getItemViewType(position) == RcvBaseAdapter.getHeaderType() ||
                                    searchAdapter.getItemViewType(position) == 111 ||
                                    searchAdapter.getItemViewType(position) == 222 ||
                                    searchAdapter.getItemViewType(position) == 333) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // Spacing of 14dp, converted to pixels for the current screen density.
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 14)).drawAll(true));
                    recyclerView.setAdapter(searchAdapter);
                } else {
                    searchAdapter.setKeyword(type);
                    searchAdapter.setmData(dataList);
                }
            } else if (searchAdapter != null) {
                searchAdapter.setKeyword(type);
                // Later pages are appended to the rows already shown rather than replacing them.
                searchAdapter.addAll(dataList);
            }
            if (searchAdapter != null && dataList != null) {
                // Fewer than 30 items marks the last page, so the adapter's bottom view is shown.
                searchAdapter.showBottomView(dataList.size() < 30);
                if (gridLayoutManager != null && pageNo == 1) {
                    // On page one this scrolls to position 2 when the floating bar is visible; it
                    // also scrolls while it is hidden if the type is "少儿英语" and
                    // kidsEnglishSelected is already false.
                    if (kidsEnglishSelected || !"少儿英语".equals(typeName)) {
                        if (filterLayout.getVisibility() != View.VISIBLE) return;
                    }
                    gridLayoutManager.scrollToPositionWithOffset(2, 0);
                    // Cleared after the first scroll, so later page-one replies fall back to the
                    // visibility check.
                    kidsEnglishSelected = false;
                }
            }
        } else {
            // A non-"0000" code rolls pageNo back the same way as a network failure.
            if (pageNo > 1) pageNo -= 1;
            ToastUtil.showToast(R.string.error_network_again);
        }
    }

    /**
     * Fades out over 400 ms; the visibility changes at once while the animation plays on the view.
     */
    public final void hideFilterView() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(400);
            filterLayout.startAnimation(animation);
            filterLayout.setVisibility(View.GONE);
        }
    }

    public final void showFilterView() {
        // The bar fades back in only while the host has enabled filtering with setFilterEnabled.
        if (filterEnabled && filterLayout.getVisibility() == View.GONE) {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(400);
            filterLayout.startAnimation(animation);
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * position indexes typeList, the same list behind both the header grid and the type popup.
     */
    public final void selectType(int position) {
        for (int i = 0; i < typeList.size(); i++) {
            if (i == position) {
                LabelNewEntity labelNewEntity = typeList.get(i);
                // Tapping the type already selected returns here, sending no request and skipping
                // the notify below.
                if (labelNewEntity.isSelect()) return;
                labelNewEntity.setSelect(true);
                typeName = labelNewEntity.getTypeName();
                typeId = String.valueOf(labelNewEntity.getTypeId());
                pageNo = 1;
                // Labels differ per type, so the old label is dropped and the code 2 request makes
                // the reply rebuild the label grid.
                labelId = "";
                showLoadingDialog();
                requestData(2);
                refreshTitles();
            } else {
                typeList.get(i).setSelect(false);
            }
        }
        if (typeAdapter != null) typeAdapter.notifyDataSetChanged();
    }

    public final void selectLabel(int position) {
        for (int i = 0; i < labelList.size(); i++) {
            if (i == position) {
                LabelNewEntity labelNewEntity = labelList.get(i);
                if (labelNewEntity.isSelect()) return;
                labelNewEntity.setSelect(true);
                labelName = labelNewEntity.getLabelName();
                // The "全部" entry (id -1) becomes a null labelId, so requestData leaves the
                // parameter out.
                labelId = labelNewEntity.getLabelId() == -1 ? null : String.valueOf(labelNewEntity.getLabelId());
                pageNo = 1;
                showLoadingDialog();
                // Code 1 keeps the label grid as it is, since the type has not changed.
                requestData(1);
                refreshTitles();
            } else {
                labelList.get(i).setSelect(false);
            }
        }
        if (labelAdapter != null) labelAdapter.notifyDataSetChanged();
    }

    /**
     * The grids and the label title sit in headerView, which is inflated on its own and later set
     * as the adapter header, so they are looked up there and not in rootView.
     */
    public final void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_container);
        filterLayout = rootView.findViewById(R.id.layout_filter);
        typeContainer = rootView.findViewById(R.id.type_layout);
        labelContainer = rootView.findViewById(R.id.label_layout);
        typeNameText = rootView.findViewById(R.id.tv_type_name);
        labelNameText = rootView.findViewById(R.id.tv_label_name);

        headerView = View.inflate(getContext(), R.layout.layout_video_search_grid_header, null);

        typeGridView = headerView.findViewById(R.id.grid_type);
        labelGridView = headerView.findViewById(R.id.grid_label);
        labelTitleText = headerView.findViewById(R.id.tv_list_label);

        // When hosted by BaseVideoSearchActivity, the refresh layout is handed to it under key 1.
        if (getActivity() instanceof BaseVideoSearchActivity) {
            ((BaseVideoSearchActivity) getActivity()).setRefreshLayout(1, refreshLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_layout:
                // No popup is created while typeList is null, so tapping the type bar before the
                // first reply shows nothing.
                if (typePopup == null) createTypePopup();
                if (typeAdapter != null) typeAdapter.notifyDataSetChanged();
                if (typePopup != null && typeAdapter != null) {
                    int count = typeAdapter.getCount();
                    int popupHeight;
                    // Above 11 rows the popup is capped at the screen height minus the status bar
                    // and 94dp; otherwise each row gets 44dp, e.g. 5 types give 220dp.
                    if (count > 11) {
                        // 屏幕总高度减去状态栏和菜单高度减去margin
                        popupHeight = DensityUtil.getDisplayHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext()) - DensityUtil.dip2px(getContext(), 94);
                    } else {
                        popupHeight = count * DensityUtil.dip2px(getContext(), 44);
                    }
                    typePopup.setHeight(popupHeight);
                    typePopup.showAsDropDown(v, 0, 0);
                }
                break;
            case R.id.label_layout:
                if (labelPopup == null) createLabelPopup();
                // Re-handing labelList keeps the popup in step with a list that updateLabelList
                // may have replaced.
                if (labelPopupAdapter != null) labelPopupAdapter.setLabels(labelList);
                if (labelPopup != null && labelPopupAdapter != null) {
                    int count = labelPopupAdapter.getCount();
                    int popupHeight;
                    if (count > 11) {
                        // 屏幕总高度减去状态栏和菜单高度减去margin
                        popupHeight = DensityUtil.getDisplayHeight(getContext()) - DensityUtil.getStatusBarHeight(getContext()) - DensityUtil.dip2px(getContext(), 94);
                    } else {
                        // An empty list still gets one row of height, so the popup is 44dp tall
                        // rather than zero.
                        popupHeight = (count == 0 ? 1 : count) * DensityUtil.dip2px(getContext(), 44);
                    }
                    labelPopup.setHeight(popupHeight);
                    labelPopup.showAsDropDown(v, 0, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            readArguments();
        }
    }

    /**
     * Kept across view recreation, so onCreateView inflates, wires listeners and sends the first
     * request only once for each fragment instance.
     */
    public View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_search_grid, container, false);
            initView();
            bindListeners();
            requestData(1);
        }
        return rootView;
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;
        // The default covers a missing key; the check below also covers a key that holds null or
        // an empty string.
        typeId = arguments.getString("typeId", "1");
        labelId = arguments.getString("labelId");
        if (TextUtils.isEmpty(typeId)) {
            typeId = "1";
        }
    }

    /**
     * Turning filtering off also hides a visible bar at once; turning it on waits for the next
     * scroll to show it.
     */
    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
        if (!filterEnabled) {
            hideFilterView();
        }
    }

    public final void createLabelPopup() {
        if (labelList == null) return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop, null);
        ListView listView = view.findViewById(R.id.lv_pop);
        labelPopupAdapter = new LabelNewAdapter(getContext(), labelList);
        listView.setAdapter(labelPopupAdapter);
        // The height of 200 is replaced in onClick before each show; the last argument makes the
        // popup focusable.
        labelPopup = new PopupWindow(view, DensityUtil.getDisplayWidth(getContext()) / 2, 200, true);
        labelPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        labelPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        labelPopup.setFocusable(true);
        labelPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView.setOnItemClickListener((parent, itemView, position, id) -> onLabelPopupItemClick(parent, itemView, position, id));
    }

    public final void createTypePopup() {
        if (typeList == null) return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop, null);
        ListView listView = view.findViewById(R.id.lv_pop);
        LabelNewAdapter labelAdapter = new LabelNewAdapter(getContext(), typeList);
        listView.setAdapter(labelAdapter);
        // This wrap-content height is replaced in onClick before each show.
        typePopup = new PopupWindow(view, DensityUtil.getDisplayWidth(getContext()) / 2, WindowManager.LayoutParams.WRAP_CONTENT);
        typePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        typePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        typePopup.setFocusable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());

        listView.setOnItemClickListener((parent, itemView, position, id) -> onTypePopupItemClick(parent, itemView, position, id));
    }

    private void onTypeClicked(int position) {
        selectType(position);
    }

    /**
     * The popup's list is built on typeList, so its position is a valid typeList index for
     * selectType.
     */
    private void onTypePopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        typePopup.dismiss();
        popupSelected = true;
        selectType(position);
    }

    /**
     * The popup adapter was last given labelList in onClick, so the position indexes that same
     * list in selectLabel.
     */
    private void onLabelPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        labelPopup.dismiss();
        popupSelected = true;
        selectLabel(position);
    }
}
