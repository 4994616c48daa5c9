/*
 * Shows an album detail page: a wide cover image above a two-column grid whose full-width first
 * row is a header built from the album's details. initView sizes the cover, overlays a
 * PageLoadingView and posts message 2, so the detail request runs on a later pass of the handler.
 * initData stores the album id that request sends. The handler routes code 1 replies to
 * handleDetailResponse, which builds the header, fills the grid and removes the loading view.
 * Failures leave the loading view in an error or empty state, and its reload button repeats the
 * request. When launched with an "icon" extra, the screen uses content transitions and loads the
 * cover from that icon instead of from the reply.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.adapter.SpecialGridViewAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.List;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class SpecialVideoActivity extends BaseWhiteStatusActivity {
	public RecyclerView gridRecyclerView;
	public String specialId;

	public SpecialGridViewAdapter gridAdapter;
	public SelectableRoundedImageView coverImage;

	/**
	 * Set in initWindow when the intent has an "icon" extra; it decides where the cover image
	 * comes from and whether back uses finishAfterTransition.
	 */
	public boolean fromIcon;

	/**
	 * Overlay that covers the page until a successful reply; hideLoadingView sets it to null, so
	 * later code checks for null before using it.
	 */
	public PageLoadingView pageLoadingView;

	/**
	 * The intent carries only the album id; an "icon" extra, if added, switches on transition
	 * mode.
	 */
	public static Intent createIntent(Context c, String specialId) {
		Intent it = new Intent(c, SpecialVideoActivity.class);
		it.putExtra("SPECIAL_ID", specialId);
		return it;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_special_video;
	}

	@Override
	public void initWindow() {
		super.initWindow();
		if (getIntent().hasExtra("icon")) {
			fromIcon = true;
			// Window features must be requested before content is set, which is why this sits in
			// initWindow rather than initView.
			getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		}
	}

	@Override
	public void initView() {
		initCoverView();
		initRecyclerView();
		// The request is posted rather than called directly, so it runs on a later looper pass
		// instead of inside view setup.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onBackPressed() {
		if (fromIcon) {
			// Reverses the content transition enabled in initWindow instead of the default back
			// behaviour.
			finishAfterTransition();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initData() {
		loadSpecialId();
	}

	@Override
	public void loadData() {
	}

	public final void loadSpecialId() {
		specialId = getIntent().getStringExtra("SPECIAL_ID");
	}

	public final void initCoverView() {
		TextView titletext = (TextView)findViewById(R.id.tv_header_tilte);
		titletext.setText("专辑详情");
		gridRecyclerView = findViewById(R.id.gridView);
		coverImage = findViewById(R.id.img_video_cover);
		int width = DensityUtil.getDisplayWidth(this);
		int padding = DensityUtil.dip2px(this, 14 * 2);
		ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
		// Cover width is the display width minus 28 dp, and its height is half that; e.g. 1080 px
		// minus 84 px gives 996 × 498.
		lp.height = (int) ((width - padding) / 2);
		lp.width = width - padding;
		coverImage.setLayoutParams(lp);

		// In transition mode the cover comes from the intent at once, and handleDetailResponse
		// then skips loading coverPath.
		if (fromIcon) {
			String icon = getIntent().getStringExtra("icon");
			GlobalUtil.imageLoadNoDefault(coverImage, "https://media.example" + icon);
		}
		pageLoadingView = new PageLoadingView(this);
		pageLoadingView.startLoading();
		// Retry from the error view sends the same request again.
		pageLoadingView.setOnReLoadClickListener(() -> {
			requestSpecialDetail();
		});
		FrameLayout rootView = (FrameLayout) findViewById(R.id.framelayout);
		rootView.addView(pageLoadingView);
	}

	public final void requestSpecialDetail() {
		try {
			ApiResponse request = new ApiResponse();
			String token = SettingUtil.getUserToken();
			// An empty token is left out, and the request still goes out with only the album id
			// and time.
			if (!TextUtils.isEmpty(token)) {
				request.addParam("token", token);
			}
			request.addParam("setId", specialId);
			request.addParam("currentTime", GlobalUtil.getCurrentTime());
			HttpUtil.sendPostEncode(request.buildParams(), "https://api.example/api/app/vshow/v2/selectSetById", handler, 1, true, getRequestTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void initRecyclerView() {
		gridRecyclerView.setHasFixedSize(true);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		gridRecyclerView.setLayoutManager(layoutManager);
		gridRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 14))
				.drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
		gridAdapter = new SpecialGridViewAdapter(this);
		// Without this lookup the header would occupy only one of the two columns.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// the header spans the whole row
				if (gridAdapter.getItemViewType(position) == 0) return layoutManager.getSpanCount();
				return 1;
			}
		});
		gridRecyclerView.setAdapter(gridAdapter);
	}

	/**
	 * Codes: 0 shows a failed-request toast and leaves the loading view as it is; 1 parses a
	 * reply; 2 starts the request posted from initView; -1 hands the loading view and the error
	 * value in arg1 to NetRequestFailManager.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					ToastUtil.show(SpecialVideoActivity.this, R.string.network_request_fail);
					break;
				case 1:
					handleDetailResponse(msg.obj.toString());
					break;
				case 2:
					requestSpecialDetail();
					break;
				case -1:
					new NetRequestFailManager(pageLoadingView, msg.arg1);
					break;
				default:
					break;
			}
		}
	};

	public final void handleDetailResponse(String jsonData) {
		ApiResponse baseApiResponse = new ApiResponse(jsonData);
		// Only "0000" counts as success; any other code switches the loading view to its
		// network-error state, from which reload retries.
		if ("0000".equals(baseApiResponse.getCode())) {
			// A success with no data means the album is missing, so an empty-content view replaces
			// the page and the grid is never filled.
			if (baseApiResponse.getData() == null) {
				if (pageLoadingView != null) {
					pageLoadingView.showNoContentView(true, -1, "该专辑不存在或已下架");
				}
				return;
			}
			String setName = (String) baseApiResponse.getValue("setName", "");
			String setDes = (String) baseApiResponse.getValue("setDesc", "");
			String coverPath = (String) baseApiResponse.getValue("coverPath", "");
			// Defaults to "0" so the integer parse below still has a number when the field is
			// absent.
			String difficulty = (String) baseApiResponse.getValue("difficultyLevel", "0");
			String artists = (String) baseApiResponse.getValue("videoOwner", "");
			String userName = (String) baseApiResponse.getValue("userName", "");
			String headPic = (String) baseApiResponse.getValue("headPicture", "");
			List dataList = baseApiResponse.getList();

			// A fresh header is inflated for each successful reply and handed to the adapter
			// below.
			View coverView = View.inflate(this, R.layout.rcv_item_special_head, null);
			TextView labelTV = coverView.findViewById(R.id.tv_special_name);
			labelTV.setText(setName);

			TextView descText = coverView.findViewById(R.id.tv_des);
			TextView secondDescText = coverView.findViewById(R.id.tv_seconde_des);
			ImageView arrow = coverView.findViewById(R.id.img_arrow);
			CircleImageView icon = coverView.findViewById(R.id.img_Header_special);
			TextView name = coverView.findViewById(R.id.tv_userName);
			LinearLayout userLayout = coverView.findViewById(R.id.ll_user_info);
			LinearLayout descLayout = coverView.findViewById(R.id.ll_des);
			TextView sourceTV = coverView.findViewById(R.id.tv_source);
			// Skipped in transition mode so the cover already loaded from the intent is not
			// replaced.
			if (fromIcon == false) {
				GlobalUtil.imageLoad(coverImage, "https://media.example" + coverPath);
			}

			descLayout.setOrientation(LinearLayout.VERTICAL);

			// The uploader row is shown only when both name and avatar are present. Its width -1
			// is MATCH_PARENT and its height is 20 dp, and the difficulty line gets 8 dp of top
			// padding to sit under it.
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(headPic)) {
				name.setText(userName);
				icon.setBorderWidth(0);
				GlobalUtil.imageLoad(icon, "https://media.example" + headPic);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) userLayout.getLayoutParams();
				lp.width = -1;
				lp.height = DensityUtil.dip2px(this, 20);
				lp.weight = 0;
				userLayout.setLayoutParams(lp);
				userLayout.setVisibility(View.VISIBLE);
				sourceTV.setPadding(0, DensityUtil.dip2px(this, 8), 0, 0);
			}

			sourceTV.setText("难度：" + GeneralUtils.getDifficultyLevelStr(Integer.parseInt(difficulty)));

			// Tapping the description area swaps which of the two description views is visible and
			// turns the arrow up or down to match; both views get the same text below.
			coverView.findViewById(R.id.ll_des_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(secondDescText.getVisibility()==View.GONE){
						secondDescText.setVisibility(View.VISIBLE);
						descText.setVisibility(View.GONE);
						Animation contiInAnimation = AnimationUtils.loadAnimation(SpecialVideoActivity.this, R.anim.rotate_upto_zero);
						LinearInterpolator lin = new LinearInterpolator();
						contiInAnimation.setInterpolator(lin);
						arrow.startAnimation(contiInAnimation);
						arrow.setImageResource(R.mipmap.arraow_up);
					}else if(secondDescText.getVisibility()==View.VISIBLE){
						secondDescText.setVisibility(View.GONE);
						descText.setVisibility(View.VISIBLE);
						Animation contiInAnimation = AnimationUtils.loadAnimation(SpecialVideoActivity.this, R.anim.rotate_upto_zero);
						LinearInterpolator lin = new LinearInterpolator();
						contiInAnimation.setInterpolator(lin);
						arrow.startAnimation(contiInAnimation);
						arrow.setImageResource(R.mipmap.arrow_down);
					}
				}
			});

			if (gridAdapter != null) gridAdapter.setHeaderView(coverView);
			gridAdapter.setData(dataList);

			// Artists, when present, take their own first line before the intro label, e.g. "X"
			// gives "X\n" plus the label and description; an empty artist string adds nothing.
			descText.setText((TextUtils.isEmpty(artists) ? "" : artists + "\n") + "专辑简介：" + setDes);
			secondDescText.setText((TextUtils.isEmpty(artists) ? "" : artists + "\n") + "专辑简介：" + setDes);

			// Runs last so the overlay is removed only after the header and data are in place.
			hideLoadingView();
		} else {
			if (pageLoadingView != null) {
				pageLoadingView.setNetLoadError();
			}
		}
	}

	/**
	 * Removes the overlay and drops the reference, so later calls do nothing and the error paths'
	 * null checks skip it.
	 */
	public final void hideLoadingView() {
		if (pageLoadingView != null) {
			pageLoadingView.stopLoading();
			pageLoadingView.setVisibility(View.GONE);
			FrameLayout rootView = (FrameLayout) findViewById(R.id.framelayout);
			rootView.removeView(pageLoadingView);
			pageLoadingView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Clears pending messages, including a queued request or reply, so none run against
			// the destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
