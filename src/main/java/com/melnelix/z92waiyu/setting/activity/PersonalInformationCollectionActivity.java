/*
 * Lists the categories of personal data the app collects, fetched from the server for a logged-in
 * user. loadData either shows a login popup or calls requestDataList. The reply arrives on handler
 * and goes to dispatchResponse, which builds or refreshes the RecyclerView adapter. When no token
 * is stored, the list is requested later through handleEvent, once a login event with code 1 is
 * delivered. The adapter field also records whether the list has been set up yet.
 */
package com.melnelix.z92waiyu.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.setting.adapter.PersonalInformationCollectionAdapter;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

/**
 * 个人信息收集与使用清单页面
 */
@DubPageTrack
public class PersonalInformationCollectionActivity extends BaseWhiteStatusActivity {

    /**
     * 页面列表
     */
    public RecyclerView recyclerView;
    /**
     * 列表适配器
     */
    public PersonalInformationCollectionAdapter adapter;

    public static void start(Context context){
        Intent intent = new Intent(context, PersonalInformationCollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_information_collection;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.personal_information_collection_recycler_view);

    }

    @Override
    public void loadData() {
        // An empty or null token counts as logged out. The popup is posted to the main thread with
        // a 600 ms delay rather than shown at once, and it is anchored to recyclerView.
        if (TextUtils.isEmpty(SettingUtil.getUserToken())){
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(this::showLoginPopup,600);
        }else{
            requestDataList();
        }
    }

    /**
     * 网络请求
     */
    public final void requestDataList(){
        ApiResponse apiResponse = new ApiResponse();
        try{
            // The body carries only terminal 0 and the current time; the 1 passed below matches
            // the case 1 branch of handler.
            apiResponse.put("terminal",0);
            apiResponse.put("currentTime",System.currentTimeMillis());
            HttpUtil.sendPostEncode(apiResponse.toJsonString(),
                "https://api.language-app.example/api/app/setting/getDataListSub",
                handler,1,getActivityAttr());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Code 0 shows the generic network error; code 1 carries the raw response text in
            // msg.obj. Other codes are ignored.
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.error_net_work);
                    break;
                case 1:
                    dispatchResponse(msg.obj.toString());
                    break;
            }
        }
    };

    public final void dispatchResponse(String responseStr){
        ApiResponse apiResponse = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())){
            ArrayList<Map<String,Object>> dataList = apiResponse.getDataList();

            // The layout manager and spacing decoration are attached only on the first successful
            // reply. Later replies only swap the data, so decorations do not pile up on each
            // reload.
            if (adapter == null){
                adapter = new PersonalInformationCollectionAdapter(this,dataList);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(new LinearSpacingItemDecoration(LinearLayoutManager.VERTICAL,false));
                recyclerView.setAdapter(adapter);
            }else{
                adapter .setmData(dataList);
            }
        }else{
            // Any code other than success shows the server's message and leaves the current list
            // unchanged.
            ToastUtil.showToast(apiResponse.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> loginEventEvent){
        if (loginEventEvent.getCode() == 1){
            requestDataList();
        }
    }


    private void showLoginPopup(){
        LoginPopupWindow loginPopUpWindow = new LoginPopupWindow(this);
        loginPopUpWindow.show(recyclerView);
    }

}
