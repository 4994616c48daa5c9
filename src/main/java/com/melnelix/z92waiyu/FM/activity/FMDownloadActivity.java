/*
 * Shows the FM download manager: unfinished downloads in a list placed as a header above the list
 * of finished downloads, plus a storage usage bar and text. loadData fills both lists from
 * DownloadTaskManager, marks the playing item from FMPlayService's static state and computes the
 * storage text; afterwards main-thread event-bus messages move entries between the lists and
 * refresh play states. Tapping a finished row starts FMPlayService with that item's id and index,
 * the row's own click opens a popup that deletes one download, and a long press or the title bar
 * toggles a selection mode for batch deletion. Selection mode lives in the adapter's flag, and
 * setEditMode is always passed the current flag, which it flips.
 */
package com.melnelix.z92waiyu.FM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.FMDownLoadEvent;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridViewUtility;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import fm.adapter.DownloadListAdapter;
import fm.adapter.FmListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import download.DownloadTaskManager;

import org.greenrobot.eventbus.ThreadMode;

import track.DubPageTrack;

/*
 * FM下载界面
 */
@SuppressLint("WrongConstant")
@DubPageTrack
public class FMDownloadActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
	/**
	 * Filled from DownloadTaskManager in setupAdapters and may be null, so every download action
	 * in onFMDownLoadEvent checks it for null or empty first.
	 */
	public ArrayList<FMEntity> unfinishedList; //未完成的下载
	/**
	 * Backs downloadAdapter; ListView positions are offset from these indexes by the header count.
	 */
	public ArrayList<FMEntity> downloadedList; //已完成的下载
	public View headerView; //列表的头部view
	public DownloadListAdapter unfinishedAdapter; //未完成下载adapter
	public FmListAdapter downloadAdapter; //已完成下载adapter
	public LinearLayout unfinishedContainer; //未完成下载容器
	public ListView unfinishedListView; //未完成下载列表
	public ListView downloadListView; //已完成的下载列表
	public ProgressBar storageProgress; //的存储进度条
	public TextView storageText; //存储内存text
	public FrameLayout editBar;
	public LinearLayout normalBar;
	public TextView selectAllButton; //全选按钮
	public TextView batchDeleteButton; //批量删除按钮
	public PopupWindow popupWindow; //单个下载时的popuWindow
	public TextView manageButton;
	/**
	 * Set by the adapter's row listener just before the popup opens; the popup's delete handler
	 * removes this index from downloadedList.
	 */
	public int position; //下载的position
	/**
	 * Entity whose cover and voice files and DownloadTaskManager record the popup deletes, or
	 * whose id it shares.
	 */
	public FMEntity fme; //下载的entity

	public LinearLayout shareView;  // 分享的view
	public LinearLayout deleteView;	//删除的view

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, FMDownloadActivity.class);
		return intent;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_fm_download_manager;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		bindViews();
	}

	@Override
	public void loadData() {
		setupAdapters();
		syncPlayStates();
		updateStorageInfo();
	}

	@Override
	public void initEvents() {
		super.initEvents();
		setListener();

	}

	/**
	 * Must run before setupAdapters, which attaches headerView and uses the unfinished views found
	 * here. The click listener goes on the whole rl_titlebar layout, not on manageButton, so a tap
	 * anywhere on the title bar reaches onClick, which reads manageButton's text to decide the
	 * mode.
	 */
	public final void bindViews() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_titlebar);
		titleTextView.setText("随身FM");

		downloadListView = (ListView) findViewById(R.id.lv_repeat);
		storageProgress = (ProgressBar) findViewById(R.id.pb_storage);
		storageText = (TextView) findViewById(R.id.memory_text_view);
		editBar = (FrameLayout) findViewById(R.id.edit_bar);
		selectAllButton = (TextView) findViewById(R.id.select_all_button);
		batchDeleteButton = (TextView) findViewById(R.id.batch_delete_button);
		normalBar = (LinearLayout) findViewById(R.id.normal_bar);

		// The unfinished list lives in this separately inflated header, so it scrolls together
		// with the finished list once setupAdapters adds it.
		headerView = View.inflate(this, R.layout.view_list_header_settlement_money_record, null);
		unfinishedContainer = (LinearLayout) headerView.findViewById(R.id.ll_content);
		unfinishedListView = (ListView) headerView.findViewById(R.id.lv_downloading);

		manageButton = new TextView(this);
		manageButton.setText("删除");
		manageButton.setTextSize(16);
		manageButton.setTextColor(getResources().getColor(R.color.font_red));
		rootLayout.addView(manageButton);
		rootLayout.setOnClickListener(this);
	}

	/**
	 * 初始化adapter
	 */
	@SuppressLint("WrongConstant")
	public void setupAdapters() {
		unfinishedList = DownloadTaskManager.getInstance(getApplicationContext()).getUnfinishedList();
		// The adapter is still built with the list even when it is null or empty; only the
		// container is hidden.
		if (unfinishedList == null || unfinishedList.size() == 0) {
			unfinishedContainer.setVisibility(View.GONE);
		} else {
			unfinishedContainer.setVisibility(View.VISIBLE);
		}
		unfinishedAdapter = new DownloadListAdapter(this, unfinishedList);
		unfinishedListView.setAdapter(unfinishedAdapter);
		// The inner list sits inside another ListView's header, so its height is sized from its
		// children; this call is repeated whenever onFMDownLoadEvent changes unfinishedList.
		GridViewUtility.setListHeightBasedOnChildren(unfinishedListView, 1);
		downloadedList = DownloadTaskManager.getInstance(getApplicationContext()).getDownloadedList();
		downloadAdapter = new FmListAdapter(this, downloadedList);
		// The header is added before setAdapter, which older Android versions require; it also
		// makes ListView position 0 the header, which onItemClickPlay subtracts away.
		downloadListView.addHeaderView(headerView);
		downloadListView.setAdapter(downloadAdapter);


		// A second click while the popup is showing only dismisses it. Otherwise the row's index
		// and entity are stored first, because the popup's handlers read position and fme when
		// clicked.
		downloadAdapter.setListener(new FmListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view, FMEntity fmEntity) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					return;
				} else {
					FMDownloadActivity.this.position = position;
					fme = fmEntity;
					togglePopuWindow();
					// measure(0, 0) passes UNSPECIFIED specs, giving the content's natural width
					// before the popup is shown.
					popupWindow.getContentView().measure(0, 0);
					int popuWith = popupWindow.getContentView().getMeasuredWidth();
					// The x offset is 110 minus the popup width, so its right edge lands 110
					// pixels right of the anchor's left edge; a 240-pixel popup gets an offset of
					// -130 and is raised 5 pixels.
					popupWindow.showAsDropDown(view, 110 - popuWith, -5);
				}
			}
		});

		downloadListView.setOnItemClickListener((parent, view, position, id) ->
				onItemClickPlay(parent, view, position, id));

		downloadListView.setOnItemLongClickListener((parent, view, position, id) ->
				onLongPressEdit(parent, view, position, id));
	}

	/*
	 * 启动manage时，查询当前正在播放的FM，并更新列表playState
	 */
	public final void syncPlayStates() {
		// Acts only when FMPlayService reports list type 1; states are 0 idle, 1 playing, 2
		// paused, matching the strings checked below.
		int listType = FMPlayService.getListType();
		if (1 == listType) {
			int playId = FMPlayService.getListenId();
			String playState = FMPlayService.getPlayState();
			// A negative id means nothing is playing, so all states are left untouched.
			if (playId < 0) {
				return;
			}

			for (int i = 0; i < downloadedList.size(); i++) {
				FMEntity fme = downloadedList.get(i);
				if (fme.getListen_id() == playId) {
					// If the state string is neither value, the matching item keeps its previous
					// state while all others are reset to 0.
					if ("states_pause".equals(playState)) {
						fme.setPlayState(2);
					} else if ("states_play".equals(playState)) {
						fme.setPlayState(1);
					}
				} else {
					fme.setPlayState(0);
				}
			}
			downloadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Passing the current mode makes setEditMode flip it; returning true consumes the long press
	 * so no item click follows.
	 */
	private boolean onLongPressEdit(AdapterView<?> parent, View view, int position, long id) {
		//切换编辑模式
		setEditMode(downloadAdapter.isSelectionMode());
		return true;
	}


	/**
	 * With the one header added in setupAdapters, position 0 is the header and is ignored, and
	 * position 3 maps to downloadedList index 2. With no header at all, nothing happens.
	 */
	private void onItemClickPlay(AdapterView<?> parent, View view, int position, long id) {
		//首先判断是否是头部view
		int headerViewsCount = downloadListView.getHeaderViewsCount();
		if (headerViewsCount > 0) {
			int realIndex = position - headerViewsCount;
			if (realIndex >= 0) {
				FMEntity fm = downloadedList.get(realIndex);
				int fmId = fm.getListen_id();
				
				//启动播放服务
				Intent intent = new Intent(this, FMPlayService.class);
				intent.setAction("FMPlayService.LOCAL_PLAY_INIT");
				intent.putExtra("FMPlayService.LOCAL_PLAY_ID", fmId);
				intent.putExtra("FMPlayService.LOCAL_PLAY_LIST_POSITION", realIndex);
				GeneralUtils.startService(this, intent);

				//更新列表UI
				if (1 == fm.getPlayState()) {
					downloadedList.get(realIndex).setPlayState(2);
				} else if (2 == fm.getPlayState()) {
					downloadedList.get(realIndex).setPlayState(1);
				} else if (fm.getPlayState() == 0) {
					downloadedList.get(realIndex).setPlayState(1);
					for (int i = 0; i < downloadedList.size(); i++) {
						if (realIndex != i) {
							downloadedList.get(i).setPlayState(0);
						}
					}
				}
				
				//刷新列表adapter
				downloadAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The first call builds the popup; later calls find the existing one already hidden and
	 * dismiss it again, so the views and listeners are created once and reused.
	 */
	public final void togglePopuWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopuWindow();
		}

	}

	/**
	 * The popup is focusable, and its share row is set GONE, so only the delete row appears.
	 */
	public final void initPopuWindow() {
		View localView = View.inflate(this, R.layout.popup_fm_dele, null);
		popupWindow = new PopupWindow(localView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		shareView = (LinearLayout) localView.findViewById(R.id.collect);
		deleteView = (LinearLayout) localView.findViewById(R.id.ll_delete);

		ImageView sharingView = localView.findViewById(R.id.iv_3);
		ImageView deletebtn = localView.findViewById(R.id.iv_delete);

		sharingView.setImageResource(R.mipmap.rich_share);
		deletebtn.setImageResource(R.mipmap.dian_delete);


		TextView share = localView.findViewById(R.id.tv_collect);
		TextView delete = localView.findViewById(R.id.tv_delete);
		share.setText("分享");
		delete.setText("删除");

		shareView.setVisibility(View.GONE);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 分享FM
				downloadAdapter.requestShare(fme.getListen_id());
				popupWindow.dismiss();
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the cover and voice files, removes the row at position, then drops the
				// DownloadTaskManager record by id.
				File coverFile = new File(fme.getLocalCoverPath());
				File voiceFile = new File(fme.getLocalVoicePath());
				if (coverFile.exists()) {
					coverFile.delete();
				}
				if (voiceFile.exists()) {
					voiceFile.delete();
				}

				if (downloadedList.size() >= 1) {
					downloadedList.remove(position);
				}
				DownloadTaskManager.getInstance(FMDownloadActivity.this).delete(fme.getListen_id());
				downloadAdapter.notifyDataSetChanged();

				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves every touch to the popup's normal handling.
				return false;
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		// A background drawable is set, which PopupWindow needs on older Android versions to close
		// on an outside touch or back.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.mipmap.shape_popupwindow));

	}


	/**
	 * 删除编辑选中的下载
	 */
	public final void deleteSelected() {
		// An Iterator is used so iterator.remove can drop entries while looping without a
		// ConcurrentModificationException. Selection is keyed by the id as a string, so id 42
		// matches key "42"; unselected entries are skipped.
		Iterator<FMEntity> iterator = downloadedList.iterator();
		while (iterator.hasNext()) {
			FMEntity entity = iterator.next();
			if (!downloadAdapter.getSelected().containsKey("" + entity.getListen_id())) {
				continue;
			}

			//删除文件
			File coverFile = new File(entity.getLocalCoverPath());
			File voiceFile = new File(entity.getLocalVoicePath());
			if (coverFile.exists()) {
				coverFile.delete();
			}
			if (voiceFile.exists()) {
				voiceFile.delete();
			}
			DownloadTaskManager.getInstance(FMDownloadActivity.this).delete(entity.getListen_id());
			iterator.remove();
		}
		// The selection is cleared after deleting, and because the adapter is still in selection
		// mode, setEditMode then leaves edit mode.
		downloadAdapter.getSelected().clear();
		downloadAdapter.notifyDataSetChanged();
		ToastUtil.show(this, "删除成功~");
		setEditMode(downloadAdapter.isSelectionMode());
	}

	/**
	 * The argument is the current mode, not the target: true leaves edit mode and false enters it.
	 * manageButton's text is switched between the two values that onClick compares against, so the
	 * text and the adapter flag must change together.
	 */
	public final void setEditMode(boolean editMode) {
		if (editMode) {
			downloadAdapter.setSelectionMode(false);
			editBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
			normalBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
			editBar.setVisibility(View.GONE);
			normalBar.setVisibility(View.VISIBLE);
			manageButton.setText("删除");
			// Leaving edit mode clears the selection and resets the bar buttons through
			// updateSelectCount with the new size of 0.
			downloadAdapter.clearSelection();
			updateSelectCount(downloadAdapter.getSelected().size());
		} else {
			downloadAdapter.setSelectionMode(true);
			editBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
			normalBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
			editBar.setVisibility(View.VISIBLE);
			normalBar.setVisibility(View.GONE);
			manageButton.setText("取消");
		}
		downloadAdapter.notifyDataSetChanged();
	}

	/**
	 * Batch delete is enabled only for a positive count; the disabled color is the same red at
	 * lower alpha. "取消全选" shows only when the count is non-zero and equals the whole list.
	 */
	public void updateSelectCount(int count) {
		LogUtil.e("count",count + "");
		if (count > 0) {
			batchDeleteButton.setTextColor(Color.parseColor("#ffe72431"));
			batchDeleteButton.setEnabled(true);
		} else {
			batchDeleteButton.setTextColor(Color.parseColor("#8fe72431"));
			batchDeleteButton.setEnabled(false);
		}

		if (count == 0 || downloadedList.size() != count) {
			selectAllButton.setText("全选");
		} else {
			selectAllButton.setText("取消全选");
		}
	}

	/**
	 * The folder size goes from bytes to MB, and sizes of 1024 MB or more switch to GB: 1536 MB
	 * shows as "1.50GB". The initial "GB" is always overwritten.
	 */
	public void updateStorageInfo() {
		StringBuilder sb = new StringBuilder();
		double fmSizeM = FileUtil.getFolderSize(new File(GlobalUtil.FM_DOWNLOAD_PATH))/1024.0/1024.0;
		String unit = "GB";
		if (fmSizeM >= 1024) {
			unit = "GB";
			fmSizeM = fmSizeM / 1024;
		}else{
			unit = "MB";
		}
		String downFMString = String.format("%.2f", fmSizeM);
		sb.append("已缓存").append(downFMString).append(unit).append("  ");

		long totalSize = Environment.getExternalStorageDirectory().getTotalSpace();
		long availSize = Environment.getExternalStorageDirectory().getUsableSpace();
		// With zero usable space the method returns before touching the progress bar or text, so
		// the cached-size text built above is never shown.
		if(availSize == 0){
		    return;
        }

		// 已用空间的百分比
		int percent = (int) ((1 - (double) availSize / totalSize) * 100);

		storageProgress.setProgress(percent);

		// Below 50 is normal, 50 to 80 inclusive is warning, and above 80 is danger.
		if (percent < 50) {
			storageProgress.setProgressDrawable(getResources().getDrawable(
					R.drawable.progress_normal));
		} else if (percent >= 50 && percent <= 80) {
			storageProgress
					.setProgressDrawable(getResources().getDrawable(R.drawable.progress_warning));
		} else {
			storageProgress
					.setProgressDrawable(getResources().getDrawable(R.drawable.progress_danger));
		}
		// Usable space uses the same MB/GB conversion as the cache size.
		double fmAvilableM = availSize/1024.0/1024.0;
		unit = "GB";
		if (fmAvilableM >= 1024) {
			unit = "GB";
			fmAvilableM = fmAvilableM / 1024;
		}else{
			unit = "MB";
		}
		sb.append("剩余"+String.format("%.2f", fmAvilableM)+unit+"可用");

		storageText.setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_titlebar:
				// manageButton's text is the mode marker: "删除" enters edit mode unless there is
				// nothing to delete, and "取消" leaves it.
				if (manageButton.getText().equals("删除")) {
					if (downloadedList == null || downloadedList.size() == 0) {
						ToastUtil.show(this, "没有可删除的下载~");
					} else {
						//进入编辑模式
						setEditMode(downloadAdapter.isSelectionMode());
					}
				} else if (manageButton.getText().equals("取消")) {
					//取消编辑模式
					setEditMode(downloadAdapter.isSelectionMode());
				}
				break;
			case R.id.select_all_button:
				//全选
				if (downloadAdapter.getSelected().size() == downloadedList.size()) {
					downloadAdapter.getSelected().clear();
				} else {
					for (FMEntity entity : downloadedList) {
						if (!downloadAdapter.getSelected().containsKey("" + entity.getListen_id())) {
							downloadAdapter.getSelected().put("" + entity.getListen_id(), entity);
						}
					}
				}
				downloadAdapter.notifyDataSetChanged();
				updateSelectCount(downloadAdapter.getSelected().size());
				break;
			case R.id.batch_delete_button:
				deleteSelected();
				break;
		}
	}

	/**
	 * Runs on the main thread, so views can be changed directly. UPDATA and START replace the
	 * matching unfinished entry with the event's entity, FINISH moves it to downloadedList, DELETE
	 * removes it, and the two play actions reset all finished play states.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFMDownLoadEvent(FMDownLoadEvent event) {
		String action = event.getAction();
		FMEntity entity = event.getEntity();
		if ("FMDownloadService.UPDATA".equals(action)) {
			//更新进度
			if (unfinishedList == null || unfinishedList.size() == 0) {
				return;
			}
			for (int i = 0; i < unfinishedList.size(); i++) {
				if (unfinishedList.get(i).getListen_id() == entity.getListen_id()) {
					unfinishedList.set(i, entity);
					unfinishedAdapter.setEntities(unfinishedList);
				}
			}
		} else if ("FMDownloadService.FINISH".equals(action)) {
			//完成
			if (unfinishedList == null || unfinishedList.size() == 0) {
				return;
			}
			FMEntity remove = null;
			for (int i = 0; i < unfinishedList.size(); i++) {
				if (unfinishedList.get(i).getListen_id() == entity.getListen_id()) {
					// Only the first match is moved; the break stops the loop right after removing
					// from the list it walks.
					remove = unfinishedList.remove(i);
					downloadedList.add(remove);
					break;
				}
			}
			if (unfinishedList.size() == 0) {
				unfinishedContainer.setVisibility(View.GONE);
			} else {
				unfinishedContainer.setVisibility(View.VISIBLE);
			}
			// Both adapters get their lists again, and the header list is resized because it lost
			// a row.
			downloadAdapter.setItems(downloadedList);
			unfinishedAdapter.setEntities(unfinishedList);
			GridViewUtility.setListHeightBasedOnChildren(unfinishedListView, 1);
		} else if ("FMDownloadService.DELETE".equals(action)) {
			//删除
			if (unfinishedList == null || unfinishedList.size() == 0) {
				return;
			}
			for (int i = 0; i < unfinishedList.size(); i++) {
				if (unfinishedList.get(i).getListen_id() == entity.getListen_id()) {
					unfinishedList.remove(i);
				}
			}
			if (unfinishedList.size() == 0) {
				unfinishedContainer.setVisibility(View.GONE);
			} else {
				unfinishedContainer.setVisibility(View.VISIBLE);
			}
			unfinishedAdapter.setEntities(unfinishedList);
			GridViewUtility.setListHeightBasedOnChildren(unfinishedListView, 1);
		} else if ("FMDownloadService.START".equals(action)) {
			//开始下载
			if (unfinishedList == null || unfinishedList.size() == 0) {
				return;
			}
			for (int i = 0; i < unfinishedList.size(); i++) {
				if (unfinishedList.get(i).getListen_id() == entity.getListen_id()) {
					unfinishedList.set(i, entity);
					unfinishedAdapter.setEntities(unfinishedList);
				}
			}

			if (unfinishedList.size() == 0) {
				unfinishedContainer.setVisibility(View.GONE);
			} else {
				unfinishedContainer.setVisibility(View.VISIBLE);
			}
			unfinishedAdapter.setEntities(unfinishedList);
			GridViewUtility.setListHeightBasedOnChildren(unfinishedListView, 1);
		} else if ("FMPlayService.UPDATE_LOCAL_PLAY_STATES".equals(action)) {
			// The item with the event id becomes playing (1) and every other item idle (0); the
			// pause action below sets 2 instead.
			int eventPlayId = event.getLocalPlayId();
			for (int i = 0; i < downloadedList.size(); i++) {
				FMEntity fmEntity = downloadedList.get(i);
				if (fmEntity.getListen_id() == eventPlayId) {
					fmEntity.setPlayState(1);
				} else {
					fmEntity.setPlayState(0);
				}
			}
			downloadAdapter.notifyDataSetChanged();
		} else if ("FMPlayService.UPDATE_LOCAL_PAUSE_STATES".equals(action)) {
			int eventPlayId = event.getLocalPlayId();
			for (int i = 0; i < downloadedList.size(); i++) {
				FMEntity fmEntity = downloadedList.get(i);
				if (fmEntity.getListen_id() == eventPlayId) {
					fmEntity.setPlayState(2);
				} else {
					fmEntity.setPlayState(0);
				}
			}
			downloadAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is checked: in selection mode it leaves
		// edit mode and is consumed; otherwise default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (downloadAdapter.isSelectionMode()) {
				setEditMode(downloadAdapter.isSelectionMode());
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The title bar's listener is set in bindViews; here only the two edit-bar buttons are wired
	 * to onClick.
	 */
	public final void setListener() {
		selectAllButton.setOnClickListener(this);
		batchDeleteButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the default EventBus so onFMDownLoadEvent stops receiving events once
		// the screen is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
