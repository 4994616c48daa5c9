/*
 * Shows a list of tutorial entries that arrive as a JSON string in the "data" argument.
 * onCreateView parses that string with Gson into tutorialList before initView hands the list to a
 * MaterialTutorialAdapter in a vertical RecyclerView, so the parsing has to come first. The view
 * is built once and cached in rootView.
 */
package com.melnelix.z92waiyu.material.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.material.adapter.MaterialTutorialAdapter;
import com.melnelix.z92waiyu.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class MaterialTutorialFragment extends BaseFragment {

    public View rootView;
    public RecyclerView recyclerView;
    public List<Map<String, Object>> tutorialList;

    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new MaterialTutorialAdapter(getActivity(), tutorialList));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            Bundle arguments = getArguments();
            String data = arguments.getString("data", "");
            // With empty or missing data no view is returned, and rootView stays null, so the next
            // onCreateView tries again.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            LogUtil.e("视频列表:" + data);
            Gson gson = new Gson();
            // Parsing into a raw List.class leaves Gson's default types: JSON objects become maps
            // and numbers become Double.
            tutorialList = gson.fromJson(data, List.class);
            rootView = inflater.inflate(R.layout.fragment_material_tutorial, container, false);
            initView(rootView);
        }
        return rootView;
    }


}
