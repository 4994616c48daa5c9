/*
 * Shows the list of scene categories for the language id handed in through the launching Intent.
 * initData stores that id, initView builds the loading placeholder, the title and the collect
 * icon, and loadData posts the category request whose reply arrives on the handler. A successful
 * reply reaches handleSceneTypes, which either switches the placeholder to its empty state or
 * removes it and fills the RecyclerView. The collect icon opens a login popup for users without an
 * id and the collection screen otherwise.
 */
package com.melnelix.z92waiyu.speak.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.activity.MyCollectActivity;
import com.melnelix.z92waiyu.speak.adapter.SceneTypeAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import api.ApiResponse;

public class SceneTypeActivity extends BaseWhiteStatusActivity {
	private String languageId;
	private RecyclerView recyclerView;
	private RelativeLayout collectLayout;
	private PageLoadingView loadingView;
	
	/**
	 * Dispatches request results on the main thread by message code: 0 is a connection failure
	 * shown as a toast, 1 carries the reply body and matches the code requestSceneTypes sends, and
	 * -1 hands the placeholder and the code in arg1 to NetRequestFailManager.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
   			case 0:
   				if (msg.obj != null) {
   					LogUtil.e("failure=" + msg.obj.toString());
   				}
   				ToastUtil.show(SceneTypeActivity.this, R.string.network_connect_fail);
   				break;
   			case 1:
   				handleSceneTypes(msg.obj.toString());
   				break;
   			case -1:
   				new NetRequestFailManager(loadingView, msg.arg1);
   				break;
   			default:
   				break;
   			}
		};
	};
	@Override
	public int getLayoutId() {
		return R.layout.activity_scene_type;
	}

	@Override
	public void initView() {
		initViews();
		setListener();
	}

	@Override
	public void loadData() {
		requestSceneTypes();
	}
	
	/**
	 * Launch through this factory so the extra key matches the one readIntentArgs reads; without
	 * the extra, languageId stays null.
	 */
	public static Intent createIntent(Context context, String languageId) {
		Intent intent = new Intent(context, SceneTypeActivity.class);
		intent.putExtra("languageId", languageId);
		return intent;
	}

	@Override
	public void initData() {
		readIntentArgs();
	}
	
	private void readIntentArgs() {
		languageId = getIntent().getStringExtra("languageId");

	}
	
	/**
	 * Also called by the placeholder's reload button, so a retry repeats the same request with the
	 * same languageId; exceptions while building or sending are only printed.
	 */
	private void requestSceneTypes(){
		try {
			ApiResponse apiResponse=new ApiResponse();
			apiResponse.put("languageId",languageId);
			HttpUtil.sendPost(apiResponse.build(), "https://api.speaking-app.example/api/app/speak/tongueScene",handler, 1, true,getRequestTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理场景类型
	 * @param json
	 */
	private void handleSceneTypes(String json) {
		ApiResponse apiResponse = new ApiResponse(json);
		// "0000" is the success code; any other code shows a failure toast and removes the
		// placeholder, and its reload button with it.
		if ("0000".equals(apiResponse.getCode())) {
			List list = apiResponse.getList();
			// A missing or empty list keeps the placeholder and switches it to its no-content
			// state instead of showing an empty RecyclerView.
			if (list==null||list.size()==0) {
				if (loadingView != null) {
					loadingView.showNoContentView(true, -1, "");
				}
			}else {
				hideLoading();
				SceneTypeAdapter adapter = new SceneTypeAdapter(this, list);
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				recyclerView.setHasFixedSize(true);
				// Items are spaced 14 dp apart, converted to pixels for the current screen
				// density.
				recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(SceneTypeActivity.this, 14), true, true));
				recyclerView.setAdapter(adapter);
			}
		}else{
			ToastUtil.show(this, R.string.get_data_failed);
			hideLoading();
		}
	}

	private void initViews() {
		loadingView = new PageLoadingView(this);
		loadingView.startLoading();
		FrameLayout loadingContainer = findViewById(R.id.fl_loading_view);
		loadingContainer.addView(loadingView);
		TextView topBarTitle = findViewById(R.id.tv_title);
		topBarTitle.setText("选择类别");

		recyclerView = (RecyclerView) findViewById(R.id.rv_scene_type);
		collectLayout = (RelativeLayout) findViewById(R.id.rl_collect);
		ImageView collectIcon = new ImageView(this);
		collectIcon.setImageResource(R.mipmap.ic_top_collect_normal);
		collectLayout.addView(collectIcon);

	}
	
	private void setListener() {
		collectLayout.setOnClickListener(v -> showLoginOrCollect(v));
		loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
			@Override
			public void click() {
				requestSceneTypes();
			}
		});
	}
	
	/**
	 * 点收藏图标逻辑
	 *
	 */
	private void showLoginOrCollect(View v) {
		// An empty user id counts as logged out, so a login popup is anchored on the tapped
		// collect layout instead of opening the collection screen.
		if (TextUtils.isEmpty(SettingUtil.getUserInfo(getApplicationContext()).getUserid())) {
			new LoginPopupWindow(SceneTypeActivity.this).show(v);
		} else {
			Intent intent =MyCollectActivity.createIntent(SceneTypeActivity.this,2);
			startActivity(intent);
		}
	}
	
	@SuppressLint("WrongConstant")
	private void hideLoading() {
		// The field is set to null once the view is detached, so a second call does nothing.
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			FrameLayout loadingContainer = findViewById(R.id.fl_loading_view);
			loadingContainer.removeView(loadingView);
			loadingView.stopLoading();
			loadingView = null;
		}
	}
}
