/*
 * Searches groups by name and shows the paged results in a list with pull-to-refresh and
 * load-more. Pressing Enter in the search box resets the page to 1 and calls startGroupRequest,
 * while load-more raises the page first. Replies come back through the handler, where code 1 means
 * a first page, 2 a later page and 0 an error path, and then go to parseSelf. parseSelf replaces
 * or appends the adapter's data and switches refresh and load-more on or off. The shared page
 * field must match the page actually shown, so both error paths step it back after a failed
 * load-more.
 */
package com.melnelix.z92waiyu.txIM.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;

import api.ApiResponse;

public class GroupSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Runs on the thread that created the activity, so view updates are made there. The what codes
     * 1 and 2 are the ones passed to HttpUtil in startGroupRequest.
     */
    public Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error path: both spinners stop, because either kind of request may have been in
                // flight.
                case 0:
                    if(refreshLayout!=null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Undoes the load-more increment; for example, a failed request for page 3
                    // sets page back to 2, so the next pull asks for 3 again. The guard keeps page
                    // at 1 or more.
                    if(page>1){
                        page-=1;
                    }
                    ToastUtil.show(GroupSearchActivity.this, R.string.re_get_current_time_error);
                    break;
                case 1:
                    LogUtil.i("SQUARE_GROUP_LIST="+msg.obj.toString());
                    if(refreshLayout!=null){
                        refreshLayout.finishRefreshing();
                    }
                    // A first-page reply replaces whatever the list held.
                    parseSelf(msg.obj.toString(),false);
                    break;
                case 2:
                    LogUtil.i("NEXT_PAGE="+msg.obj.toString());
                    if(refreshLayout!=null)
                        refreshLayout.finishLoadmore(); //停止上拉
                    // A later-page reply is appended to the existing list.
                    parseSelf(msg.obj.toString(),true);
                    break;
            }
        }
    };
    /**
     * One-based page number, shared by the search, refresh and load-more paths and by both
     * rollbacks.
     */
    public int page=1;//页码

    public EditText searchEditText;//搜索框
    public ImageView clearButton;//清除按钮
    public TwinklingRefreshLayout refreshLayout;//下拉刷新、加载更多布局
    public RecyclerView recyclerView;
    public GroupDiscoverAdapter groupAdapter;
    public TextView backButton;//返回按钮


    public static Intent createIntent(Context context) {
        return new Intent(context, GroupSearchActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_search;
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        initViews();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_button:
                searchEditText.setText("");
                break;
            case R.id.back_button:
                super.onBackPressed();
                break;
        }
    }

    //初始化View
    public final void initViews(){
        searchEditText = findViewById(R.id.search_edit_text);
        clearButton=findViewById(R.id.clear_button);
        backButton=findViewById(R.id.back_button);
        refreshLayout=findViewById(R.id.refreshLayout28);
        refreshLayout.setFloatRefresh(true); //设置浮动刷新
        // Pull-to-refresh stays off until a search runs, because startGroupRequest turns it on.
        refreshLayout.setEnableRefresh(false); //设置是否可以下拉刷新
        recyclerView = findViewById(R.id.recycler_view);
    }

    //设置监听器
    public final void setListener(){
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request is sent. The handler's code 0 or a non-success code in
                // parseSelf lowers it again.
                page+=1;
                startGroupRequest(page,searchEditText.getText().toString().trim());//上拉加载更多
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always reloads page 1 for the text now in the box, which may differ from
                // the last search.
                page=1;
                startGroupRequest(page,searchEditText.getText().toString().trim());//下拉刷新
            }
        });

        //设置editText的键盘事件
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //edittext点击自带的搜索，即keyCode==66=enter
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //隐藏软键盘（可选）
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    // Hides the keyboard only if an input method is active.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }
                    //搜索，进行自己要的操作...
                    page=1;
                    String content=searchEditText.getText().toString().trim();
                    // Empty or blank text shows a prompt and sends nothing.
                    if(content.length()==0){
                        ToastUtil.show(GroupSearchActivity.this,"请输入群名");
                    }else{
                        startGroupRequest(page,content);
                    }
                    // Consumes Enter so the single-line box gets no newline.
                    return true;
                }
                return false;
            }
        });

    }

    public final void startGroupRequest(int page,String groupName) {
        // Both gestures are turned on before each request; parseSelf may turn them off again once
        // it sees the result.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        try{
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("currentTime",GlobalUtil.getCurrentTime());
            apiResponse.put("groupName",groupName);
            apiResponse.put("pageno",page);
            // Page size of 14, which matches the full-page test in parseSelf.
            apiResponse.put("pagerows",14);
            // The page number decides the handler code, and so whether parseSelf replaces (1) or
            // appends (2).
            if(page==1){
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(),"https://api.service.example/api/app/group/squareGroupList", handler,
                        1,getRequestTag());
            }else{//上拉加载更多
                HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(),"https://api.service.example/api/app/group/squareGroupList", handler,
                        2,getRequestTag());
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Decodes the reply; isMore tells whether this was a load-more page.
     */
    public final void parseSelf(String content,boolean isMore) {
        ApiResponse apiResponse=new ApiResponse(content);
        if(ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())){
            List list=apiResponse.getList();
            if(!isMore){
                // An empty first page still falls through to the adapter below, so old results are
                // replaced by the empty list.
                if(list==null||list.size()==0){
                    ToastUtil.show(GroupSearchActivity.this,"没搜索到有相应群组~");
                    refreshLayout.setEnableRefresh(false);
                }
                // The adapter and layout manager are made once, on the first successful search,
                // and later searches only swap the data.
                if(groupAdapter==null){
                    groupAdapter=new GroupDiscoverAdapter(GroupSearchActivity.this,list);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(GroupSearchActivity.this));
                    recyclerView.setAdapter(groupAdapter);
                }else{
                    groupAdapter.setmData(list);
                }
            }else{//加载更多
                if(list==null||list.size()==0){
                    ToastUtil.show(GroupSearchActivity.this,R.string.no_more);
                    refreshLayout.setEnableLoadmore(false);
                }else{
                    // A load-more result before any adapter exists is dropped.
                    if (groupAdapter != null) {
                        groupAdapter.addAll(list);
                    }
                }
            }

            // A missing list skips the paging flags, leaving them as set above.
            if(list==null){
                return;
            }
            //本页满14条时，设置可以加载更多
            refreshLayout.setEnableLoadmore(list.size()>=14);
            refreshLayout.setAutoLoadMore(list.size()>=14); //设置自动加载更多
        }else{
            // A non-success reply steps page back only after a load-more. A first-page reply has
            // page 1 already.
            if(isMore&&page>1){
                page-=1;
            }
            ToastUtil.show(GroupSearchActivity.this,R.string.submit_error);
        }
    }

}
