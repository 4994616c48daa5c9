/*
 * Loads the current user's read-aloud list eight rows at a time and shows it in a scrolling list
 * that loads more at the end. onCreateView inflates the layout, initLoadingView puts a loading
 * view over it, and requestList(false) asks for page 1. The reply comes back through handler to
 * onFirstPageResult. Once the list is built, reaching its end calls requestList(true), whose reply
 * goes to onNextPageResult and is appended. pageNo is shared between the request and the replies,
 * and each reply's "rowsall" total is pushed to tab 3 of the host MyDubListActivity.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.adapter.LoadMoreRecyclerView;
import com.melnelix.z92waiyu.show.adapter.RecyclerListenListAdapter;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.List;

import api.ApiResponse;

/**
 * 朗读
 */
public class ListenFragment extends BaseFragment {

	/**
	 * Replaced by each successful first page and appended to by each later page; setData hands
	 * this list to the adapter.
	 */
	public List listenList;// 朗读列表
	public PageLoadingView loadingView;
	public LoadMoreRecyclerView loadMoreRecyclerView;
	public RecyclerListenListAdapter adapter;

	// 当前页
	public int pageNo;

	/**
	 * Kept so that initLoadingView and removeLoadingView can find the container to add the loading
	 * view to or remove it from.
	 */
	public View contentView;

	/**
	 * 网络连接的所有返回值
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1 or 2 is the code requestList passes to HttpUtil.sendPost for the first
			// page or a later page; -1 and 0 are handled as failures.
			switch (msg.what) {
			case -1:
				new NetRequestFailManager(loadingView, msg.arg1);
				break;
			case 0:
				if (msg.obj != null) {
					LogUtil.i("failure="+msg.obj.toString());
				}
				// Marking the list as having no more data stops further automatic load-more after
				// a failed request.
				loadMoreRecyclerView.setIsNoData(true);
				ToastUtil.show(getActivity(), R.string.req_failure);
				break;
			case 1:
				onFirstPageResult(msg.obj.toString());
				break;
			case 2:
				onNextPageResult(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * 请求数据
	 */
	public final void requestList(boolean isLoadMore) {
		try {
			ApiResponse json = new ApiResponse();
			json.add("userId", SettingUtil.getUserInfo(getActivity())
					.getUserid());
			json.addInt("pagerows",8);
			if (!isLoadMore) {
				// A fresh load always starts again from page 1.
				pageNo = 1;
				json.addInt("pageno", pageNo);
				HttpUtil.sendPost(json.buildParams(),
						"https://server.example/api/app/vshow/selectUserListen", handler, 1,
						true, getCurrTag());
			} else {
				// For example, after page 1 the first load-more asks for pageno 2 with 8 rows,
				// which is rows 9 to 16.
				pageNo += 1;
				json.addInt("pageno", pageNo);
				HttpUtil.sendPost(json.buildParams(),
						"https://server.example/api/app/vshow/selectUserListen", handler, 2,
						getCurrTag());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第一页数据返回值的解析
	 */
	public final void onFirstPageResult(String resultStr) {
		ApiResponse json = new ApiResponse(resultStr);
		if ("0000".equals(json.getCode())) {
			// The new first page replaces any earlier list, so a reload starts clean.
			listenList=json.getList();
			Integer total = (Integer) json.getValue("rowsall");
			// Called before the empty check, so the tab count is updated even when the list is
			// empty, as long as it is non-null.
			updateTotalCount(total);
			// On an empty first page the loading view stays up in its no-content state and no
			// adapter is attached.
			if (listenList == null || listenList.size() == 0) {
				if (loadingView != null) {
					loadingView.showNoContentView(true, -1, "");
				}
				return;
			}
			// The loading view is removed before setData builds the adapter.
			removeLoadingView();
			setData();
			// A page shorter than the 8-row page size means there are no more pages. For example,
			// 5 rows stop load-more, while exactly 8 rows keep it on.
			if (listenList.size() < 8) {
				loadMoreRecyclerView.setIsNoData(true);
			}else{
				loadMoreRecyclerView.setIsNoData(false);
			}
		} else {
			if (loadingView != null) {
				loadingView.setNetLoadError();
			}
		}
	}

	/**
	 * 更新tab
	 */
	public final void updateTotalCount(int total){
		if (listenList!= null) {
			// The cast requires the host activity to be a MyDubListActivity; 3 is the tab slot
			// this fragment's count fills.
			MyDubListActivity activity= (MyDubListActivity) getActivity();
			if (activity!= null) {
				activity.setTabCount(3,total);
			}
		}
	}

	/**
	 * 初始化
	 */
	public final void initLoadingView() {
		loadingView = new PageLoadingView(getActivity());
		loadingView.startLoading();
		FrameLayout container=(FrameLayout) contentView.findViewById(R.id.container);
		container.addView(loadingView);
		loadMoreRecyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.recyclerView);
		loadMoreRecyclerView.setAutoLoadMoreEnable(true);
		// Retry repeats the first-page request. The loading view still exists at that point
		// because only a successful, non-empty first page removes it.
		loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
			@Override
			public void click() {
				requestList(false);	
			}
		});
	}

	/**
	 * 加载完成，移除加载进度条
	 */
	public final void removeLoadingView() {
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
			FrameLayout container=(FrameLayout) contentView.findViewById(R.id.container);
			container.removeView(loadingView);
			loadingView.stopLoading();
			// After this, the null checks in onFirstPageResult skip the loading view.
			loadingView = null;
		}
	}

	/**
	 * 下一页数据返回值的解析
	 */
	public final void onNextPageResult(String resultStr) {
		ApiResponse json = new ApiResponse(resultStr);
		if ("0000".equals(json.getCode())) {
			//循环条填充到数组里
			Integer total = (Integer) json.getValue("rowsall");
			updateTotalCount(total);
			List list = json.getList();
			if (list != null && list.size() != 0) {
				loadMoreRecyclerView.setLoadingMore(false);
				// Rows are appended to listenList, the list that was passed to the adapter in
				// setData.
				listenList.addAll(list);
			} else {
				loadMoreRecyclerView.setIsNoData(true);
			}
		} else {
			ToastUtil.show(getActivity(), R.string.response_error);
			loadMoreRecyclerView.setIsNoData(true);
		}
		// Runs on every outcome so that the load-more state always ends.
		loadMoreRecyclerView.finishLoadMore(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView must be set before initLoadingView, which looks up views in it.
		contentView = View.inflate(getActivity(),R.layout.frag_listen, null);
		initLoadingView(); //加载loading图
		requestList(false); //请求数据
		return contentView;
	}
	
	/**
	 * 设置朗读列表
	 */
	public final void setData(){
		// Each successful first page builds a new adapter and attaches a new load-more listener.
		adapter = new RecyclerListenListAdapter(getActivity(), listenList);
		loadMoreRecyclerView.setHasFixedSize(true);
		loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		loadMoreRecyclerView.setItemAnimator(new DefaultItemAnimator());
		loadMoreRecyclerView.setAdapter(adapter);
		loadMoreRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestList(true);
			}
		});
	}
}
