/*
 * Shows one ranking list as a page of the ranking ViewPager. newInstance stores the chart JSON in
 * the arguments, onCreate reads it back into dataJson, and onCreateView inflates the view only
 * once. The JSON is parsed and bound to the list only the first time the page becomes visible,
 * guarded by pendingLoad.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.adapter.DubRankRcvAdapter3;
import com.melnelix.z92waiyu.show.model.DubRankEntry;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.ViewPagerFragment;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @ClassPath com.melnelix.z92waiyu.show.fragment.DubRankFragment
 * @Description 配音排行Fragment
 */
public class DubRankFragment extends ViewPagerFragment {

    public RecyclerView recyclerView;
    /**
     * JSON array text of ranking entries taken from the "dataJsonStr" argument; it stays null when
     * there are no arguments.
     */
    public String dataJson;
    // 用于标识是否有待加载的数据
    public boolean pendingLoad = true;

    public static DubRankFragment newInstance(String dataJson) {
        DubRankFragment fragment = new DubRankFragment();
        Bundle args = new Bundle();
        args.putString("dataJsonStr", dataJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataJson = getArguments().getString("dataJsonStr");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the list and its adapter survive the
        // ViewPager dropping and rebuilding this page's view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_rank, container, false);
            bindRecyclerView(rootView);
        }
        return rootView;
    }

    @Override public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            // pendingLoad is cleared after the first visible call, so returning to the page does
            // not rebuild the adapter or add a second decoration; it is cleared even when setData
            // returned early, so that data is not retried.
            if (pendingLoad) {
                setData();
                pendingLoad = false;
            }
        }
    }

    public final void setData() {
        if (TextUtils.isEmpty(dataJson))
            return;
        Context context = getContext();
        if (context == null)
            return;
        try {
            Gson gson = new Gson();
            // The TypeToken keeps the generic List<DubRankEntry> type that Gson needs to build
            // entries of the right class.
            Type type = new TypeToken<List<DubRankEntry>>() {}.getType();
            List<DubRankEntry> dataList = gson.fromJson(dataJson, type);
            if (dataList == null)
                return;
            // Ranking follows list order and starts at 1: the third entry gets ranking 3.
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).setRanking(i+1);
            }
            DubRankRcvAdapter3 adapter = new DubRankRcvAdapter3(context, dataList);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            // Spacing is 8dp converted to pixels.
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(context, 8), false));
            recyclerView.setAdapter(adapter);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    public final void bindRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_dub_rank);
    }
}
