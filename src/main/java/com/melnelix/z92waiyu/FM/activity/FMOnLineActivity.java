/*
 * Shows online FM programs in two tabs, one OnLineFragment per language channel (1 and 2), paged
 * by a ViewPager with an XTabLayout. initData reads the VOICE_ID and LANAUAGE_ID extras, which
 * choose the starting tab and the fragment that gets a playing listen id. loadData builds the
 * fragments and then pushes FMPlayService's current state when its list type is 0; later
 * FMPlayEvent messages on the main thread forward the play id and state to both fragments.
 */
package com.melnelix.z92waiyu.FM.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.FM.fragment.OnLineFragment;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.FMPlayEvent;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;

import com.telriro.commonlib.annotations.AutoRegister;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/*
 * FM线上列表界面
 */
@AutoRegister
public class FMOnLineActivity extends BaseWhiteStatusActivity {
	public ArrayList<String> tabTitles;
	public OnLineFragment englishFragment;
	public OnLineFragment japaneseFragment;
	public int voiceId;
	public int languageId;
	public UserDubViewPagerAdapter pagerAdapter;
	public ArrayList<Fragment> fragments;
	public ViewPager viewPager;
	public XTabLayout tabLayout;


	/**
	 * The extra keys must match the strings readIntentExtras reads.
	 */
	public static Intent createIntent(Context context, int voiceId, int languageId) {
		Intent intent = new Intent(context, FMOnLineActivity.class);
		intent.putExtra("VOICE_ID", voiceId);
		intent.putExtra("LANAUAGE_ID", languageId);
		return intent;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_fm_on_line_v;
	}

	@Override
	public void initData() {
		readIntentExtras();
	}

	@Override
	public void initView() {
		bindViews();
	}

	@Override
	public void loadData() {
		setupFragments();
		syncPlayState();
	}


	/**
	 * 读取intnet信息
	 */
	public final void readIntentExtras() {
		Intent intent = getIntent();
		// A missing extra yields -1: a voiceId of -1 gives no fragment a playing id, and a
		// languageId other than 1 or 2 opens the first tab.
		voiceId = intent.getIntExtra("VOICE_ID", -1);
		languageId = intent.getIntExtra("LANAUAGE_ID", -1);
	}

	/**
	 * 更新列表播放状态ui
	 */
	public final void syncPlayState() {
		int listType = FMPlayService.getListType();
		// Only list type 0 is handled here; both fragments get the same id and state.
		if (0 == listType) {
			int playId = FMPlayService.getListenId();
			String playState = FMPlayService.getPlayState();

			englishFragment.updatePlayingItem(playId, playState);
			japaneseFragment.updatePlayingItem(playId, playState);
		}
	}

	/**
	 * 初始化界面视图
	 */
	public final void setupFragments() {
		fragments = new ArrayList<Fragment>();
		tabTitles = new ArrayList<String>();

		englishFragment = new OnLineFragment();
		englishFragment.setLanguageChannelId(1);
		tabTitles.add("英语");
		fragments.add(englishFragment);

		japaneseFragment = new OnLineFragment();
		tabTitles.add("日语");
		japaneseFragment.setLanguageChannelId(2);
		fragments.add(japaneseFragment);

		// For example, languageId 2 with voiceId 57 gives the second fragment listen id 57 and
		// opens page 1.
		if (languageId == 1) {
			if (voiceId != -1) {
				englishFragment.setPlayingListenId(voiceId);
			}
		} else if (languageId == 2) {
			if (voiceId != -1) {
				japaneseFragment.setPlayingListenId(voiceId);
			}
		}

		pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);

		if (languageId == 1) {
			viewPager.setCurrentItem(0);
		} else if (languageId == 2) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}

		// Called after the adapter is set, so the tabs are built for the two pages.
		tabLayout.setupWithViewPager(viewPager);
	}


	public final void bindViews() {
		TextView titleTextView = (TextView)findViewById(R.id.tv_title);
		titleTextView.setText("所有节目");
		tabLayout = (XTabLayout) findViewById(R.id.vpi_indicator);
		viewPager = (ViewPager) findViewById(R.id.vp_content);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFMPlayEvent(FMPlayEvent event) {
		if ("FMOnLineActivity.UPDATE_ONLINE_STATE".equals(event.getAction())) {
			int playVoiceId = event.getPlayVoiceId();
			// Events with an id of -1 or a null or empty state are ignored.
			if (playVoiceId == -1) {
				return;
			}
			String playVoiceState = event.getPlayVoiceState();
			if (playVoiceState == null || "".equals(playVoiceState)) {
				return;
			}
			englishFragment.updatePlayingItem(playVoiceId, playVoiceState);
			japaneseFragment.updatePlayingItem(playVoiceId, playVoiceState);
		}
	}

}
