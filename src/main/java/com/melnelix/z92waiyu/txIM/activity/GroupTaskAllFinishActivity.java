/*
 * Shows a list of finished entries handed over as a JSON string in the "dataList" intent extra.
 * initData parses the string with Gson into a list of maps, and processLogic shows it through
 * DubWorksAdapter in show-all mode with the entry count in the title.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import app.adapter.DubWorksAdapter;

public class GroupTaskAllFinishActivity extends BaseWhiteStatusActivity {

    private ListView listView;
    private TextView titleView;
    private List<Map<String, Object>> dataList;

    @Override
    public void initData() {
        // 解析数据
        parseIntentData();
    }

    @Override
    public void initView() {
        listView = (ListView)findViewById(R.id.list_view);
        titleView = (TextView)findViewById(R.id.title_text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_all_finishe;
    }

    @Override
    public void processLogic() {
        // 显示数据
        showData();
    }

    /**
     * 解析Intent数据
     */
    private void parseIntentData(){
        String dataString = getIntent().getStringExtra("dataList");
        // A missing or empty extra shows an error toast and finishes the screen, leaving dataList
        // unset.
        if(TextUtils.isEmpty(dataString)){
            ToastUtil.showToast("加载异常!");
            finish();
        }else {
            // Gson maps each JSON object to a Map, and JSON numbers come through as Double values.
            dataList = new Gson().fromJson(dataString, new TypeToken<List<Map<String,Object>>>(){}.getType());
        }
    }

    /**
     * 显示数据
     */
    private void showData(){
        // Five entries give the title "全部已完成（5）".
        titleView.setText("全部已完成（" + dataList.size() + "）");
        DubWorksAdapter adapter = new DubWorksAdapter(this,dataList);
        // showAll is set before the adapter is attached, so the first layout already uses it.
        adapter.showAll = true;
        listView.setAdapter(adapter);
    }

    /**
     * 启动本页面
     */
    public static void start(Context context,String dataList){
        // A null context returns without starting anything.
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, GroupTaskAllFinishActivity.class);
        intent.putExtra("dataList", dataList);
        context.startActivity(intent);
    }
}
