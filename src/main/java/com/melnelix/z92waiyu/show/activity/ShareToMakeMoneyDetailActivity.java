/*
 * Shows a detail screen whose cover image, centered title and list of example texts all come from
 * one POST request started by loadData. requestTemplates opens a shared loading dialog and hands
 * the request to HttpUtil with the handler and message code 1. The handler closes the dialog and
 * passes the reply body to handleResponse, or shows a network-error toast on code 0.
 * handleResponse fills the header and list, building the adapter on the first success and swapping
 * its data afterward, and closes the screen on a token error or any other failure code. Taps on
 * the back icon, bounty text, praise layout and share layout are routed through onClick.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.TextRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.DubShareSelectPopupWind;

import java.util.List;

import api.ApiResponse;

/**
 * 分享赚钱详情页
 */
public class ShareToMakeMoneyDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener
{
	public ImageView backIcon, coverImage;
	public LinearLayout praiseLayout, shareLayout;
	public TextView bountyView;
	public RecyclerView recyclerView;
	public View headerView;
	public TextView titleView;
	public TextRcvAdapter adapter;
	/**
	 * Created lazily by showLoading and reused for every later request; null until the first
	 * request starts, which is why dismissLoading checks it.
	 */
	public LoadingMoreDialog loadingDialog;

	public static void launch(Context c)
	{
		if (c == null) return;
		Intent i = new Intent(c, ShareToMakeMoneyDetailActivity.class);
		c.startActivity(i);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_sharetomakemoney_detail;
	}

	@Override
	public void initView()
	{
		backIcon = (ImageView) findViewById(R.id.back_iv);
		bountyView = (TextView) findViewById(R.id.bounty_tv);
		coverImage = (ImageView) findViewById(R.id.cover_img);
		praiseLayout = (LinearLayout) findViewById(R.id.praise_amount_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		recyclerView = (RecyclerView) findViewById(R.id.share_examples_recycler);
		// Cover height is two thirds of the screen width, e.g. a 1080 px wide screen gives 720 px.
		LayoutUtils.setLayoutHeight(coverImage, (int) (ScreenUtils.getScreenWidth() / 1.5));
		// The header is inflated without a parent and kept in a field so it can be attached to the
		// adapter once the first successful response arrives.
		headerView = getLayoutInflater().inflate(R.layout.item_dub_share_example_title, null);
		titleView = (TextView) headerView.findViewById(R.id.title);
		titleView.setGravity(Gravity.CENTER);
		// Title width is the screen width minus four 19 dp margins; if dip2px(19) gives 57 px on a
		// 1080 px screen, the width is 1080 − 228 = 852 px.
		LayoutUtils.setLayoutWidth(titleView, ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 19) * 4);
		titleView.setTextColor(GeneralUtils.getColors(R.color.new_333333));
		titleView.setTextSize(16);
	}

	@Override
	public void initData()
	{

	}

	@Override
	public void initListener()
	{
		super.initListener();
		// setListener uses the four views found in initView; if they are still null the calls
		// throw.
		setListener();
	}

	@Override
	public void loadData()
	{
		requestTemplates();
	}

	public final void dismissLoading()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}

	public final void requestTemplates()
	{
		// The dialog opens before sending so that every outcome (handler codes 0 and 1, or the
		// catch below) has one to close.
		showLoading();
		try
		{
			ApiResponse request = new ApiResponse();
			request.addParam("token", SettingUtil.getUserToken());
			request.addParam("currentTime", GlobalUtil.getCurrentTime());
			// Message code 1 tells the handler to treat msg.obj as the response body; the request
			// tag comes from the inherited getRequestTag.
			HttpUtil.sendPostEncode(request.buildParams(), "https://api.example/api/app/setting/dubShareTemplateIndex",
					handler, 1, getRequestTag());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If building or sending the request throws, no reply will reach the handler, so the
			// dialog is closed here instead.
			dismissLoading();
		}
	}

	public final void handleResponse(String jsonData)
	{
		ApiResponse baseApiResponse = new ApiResponse(jsonData);
		if (ApiResponse.SUCCESS_CODE.equals(baseApiResponse.getCode()))
		{
			String title = (String) baseApiResponse.getValue("title", "");
			String imagePath = (String) baseApiResponse.getValue("titleImagePath", "");
			GlobalUtil.imageLoadNoDefault(coverImage, "https://media.example" + imagePath);
			titleView.setText(title);
			List dataList = baseApiResponse.getList();
			// The first success builds the adapter, header, layout manager and 20 dp item spacing;
			// doing this again would stack another decoration, so later responses only replace the
			// list data.
			if (adapter == null)
			{
				adapter = new TextRcvAdapter(this, dataList);
				adapter.setHeader(headerView);
				recyclerView.setHasFixedSize(true);
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 20), false, false, false, true));
				recyclerView.setAdapter(adapter);
			}
			else
			{
				adapter.setmData(dataList);
			}
		}
		else if (ApiResponse.TOKEN_INVALID_CODE.equals(baseApiResponse.getCode()))
		{
			ToastUtil.showToast("登录已过期!");
			finish();
		}
		else 
		{
			ToastUtil.showLongToast(baseApiResponse.getMessage());
			finish();
		}
	}

	public final void setListener()
	{
		backIcon.setOnClickListener(this);
		bountyView.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
	}

	public final void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingMoreDialog(this, R.style.AlertDialog_AppCompat);
			loadingDialog.setTitle("加载数据...");
			loadingDialog.setCancelable(true);
		}

		// Prevents a second show call when a new request starts while the dialog is still visible.
		if (!loadingDialog.isShowing()) {
			loadingDialog.setDarkTheme(true);
			loadingDialog.show();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_iv:
				finish();
				break;
			case R.id.bounty_tv:
				BountyDetailActivity.launch(this);
				break;
			case R.id.praise_amount_layout:
				ShareDubPraiseAmountActivity.start(this);
				break;
			case R.id.share_layout:
				new DubShareSelectPopupWind(this, v).show(v);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the looper of the thread that creates the activity. Code 0 is a network failure and
	 * code 1 carries the response; both close the dialog first, and any other code is ignored.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					dismissLoading();
					ToastUtil.showToast(R.string.network_error);
					break;
				case 1:
					dismissLoading();
					handleResponse(msg.obj.toString());
					break;
			}
		}

	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes a dialog still open at teardown so it does not outlive the window.
		dismissLoading();
	}

}
