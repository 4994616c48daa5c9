/*
 * Hosts one of two detail fragments for a joint dubbing entry, chosen by the intent's isInvitation
 * flag, and gives the chosen fragment the sponsor id. initView reads sponsorId and isInvitation,
 * which readIntentExtras fills from the intent during initData. initData must therefore have run
 * first; otherwise the default detail fragment is shown with a null id. Only the non-invitation
 * branch also forwards an optional JSON "data" extra and adds a button that scrolls that fragment
 * to the top.
 */
package com.melnelix.z92waiyu.show.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.fragment.UserDubCombinDetailFragment;
import com.melnelix.z92waiyu.show.fragment.UserDubCombinDetailFragment2;
import com.melnelix.z92waiyu.utils.FragmentUtils;

public class UserDubCombinDetailActivity extends BaseWhiteStatusActivity {
	public String sponsorId;
	public boolean isInvitation;

	public UserDubCombinDetailFragment detailFragment;

	@Override
	public int getLayoutId() {
		return R.layout.activity_dub_combin_detail;
	}

	public static void start(Context context, String sponsorId, boolean isInvitation) {
		if (context == null) return;
		Intent intent = new Intent(context, UserDubCombinDetailActivity.class);
		intent.putExtra("sponsorId", sponsorId);
		intent.putExtra("isInvitation",isInvitation);
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so the
		// flag is added only in that case.
		if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_header_tilte)).setText("合配详情");
		if (isInvitation){
			UserDubCombinDetailFragment2 invitationFragment = new UserDubCombinDetailFragment2();
			Bundle b = new Bundle();
			b.putString("sponsorId", sponsorId);
			invitationFragment.setArguments(b);
			FragmentUtils.replace(getSupportFragmentManager(), invitationFragment, R.id.framelayout);
		}else{
			detailFragment = new UserDubCombinDetailFragment();

			String jsonData = getIntent().getStringExtra("data");

			Bundle b = new Bundle();
			b.putString("sponsorId", sponsorId);
			// The "data" extra is forwarded only when non-empty; start() itself does not set it,
			// so only intents built elsewhere carry it.
			if (!TextUtils.isEmpty(jsonData)){
				b.putString("data",jsonData);
			}

			detailFragment.setArguments(b);
			FragmentUtils.replace(getSupportFragmentManager(), detailFragment, R.id.framelayout);

			RelativeLayout rl_climb = findViewById(R.id.rl_climb);
			// The scroll-to-top icon is created in code and added to the rl_climb container; a tap
			// anywhere on the container scrolls the detail fragment to the top.
			ImageView mIvBtn = new ImageView(this);
			mIvBtn.setImageResource(R.mipmap.icon_climb_to);
			rl_climb.addView(mIvBtn);
			rl_climb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (detailFragment!=null) {
						detailFragment.scrollToTop();
					}
				}
			});
		}
	}

	@Override
	public void initData() {
		readIntentExtras();
	}

	@Override
	public void loadData() {
	}

	public final void readIntentExtras() {
		Intent intent = getIntent();
		sponsorId = intent.getStringExtra("sponsorId");
		isInvitation = intent.getBooleanExtra("isInvitation", false);
	}
}
