/*
 * Provides a video search screen inside the competition video selection activity: each keystroke
 * fetches name suggestions, and pressing Enter or tapping a suggestion runs a paged result search
 * shown in a two-column grid. Every network reply arrives through messageHandler, which routes it
 * by message code to handleSuggestionResponse or handleSearchResponse. requestResults sends code 7
 * for page 1 and 8 for later pages, so the handler knows whether to replace or append. pageNo and
 * loadingMore are shared between the scroll pagination listener and the response paths, which roll
 * pageNo back on failure. The host's title bar is hidden while the fragment lives, and EventBus
 * selection events refresh the grid.
 */
package com.melnelix.z92waiyu.competition.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.base.event.VideoSelectEvent;
import com.melnelix.z92waiyu.competition.activity.CompetitionVideoSelectMainActivity;
import com.melnelix.z92waiyu.competition.adapter.DubVideoSelectRcvAdapter;
import com.melnelix.z92waiyu.utils.FragmentUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapter.SearchResultAdapter;

import listener.ItemClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

/**
 * Implements OnClickListener only for the cancel text; the other listeners are anonymous classes
 * set up in bindListeners.
 */
public class SelectVideoSearchFragment extends BaseFragment implements View.OnClickListener {

    private EditText searchEdit;
    private TextView cancelText;
    private RecyclerView resultRecycler;
    private ListView suggestionList;

    /**
     * Created on the first successful page-1 search and reused afterwards, so the grid's layout
     * manager and click listener are attached only once.
     */
    private DubVideoSelectRcvAdapter resultAdapter;
    private SearchResultAdapter suggestAdapter;

    /**
     * Last non-empty text typed into the search field; it is both the suggestion query and the
     * string handed to the suggestion adapter.
     */
    private String inputText;
    /**
     * Term used for full result searches; set from the field on Enter or from a tapped
     * suggestion's "name" entry, and reused for every later page.
     */
    private String keyword;

    /**
     * Holds the first page's list as given to the result adapter; appending later pages requires
     * it to be non-null.
     */
    private List<Map<String, Object>> videoList;
    /**
     * Page of results last requested. It is reset to 1 by resetSearch, incremented by the
     * pagination listener, and decremented again when a load-more request fails.
     */
    private int pageNo = 1;
    /**
     * Latest suggestion list; suggestion clicks index into it by row position, so it must match
     * what the list view shows.
     */
    private List<Map<String, Object>> searchResults;
    private LinearLayout hintLayout;
    private LoadingMoreDialog loadingDialog;
    /**
     * True while a load-more request is in flight, which keeps the scroll listener from firing the
     * same page twice. Any reply or network error clears it.
     */
    private boolean loadingMore = false;
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message code, including suggestion replies that never
            // showed the dialog.
            dismissLoadingDialog();
            switch (msg.what) {
                // Code 0 arrives on a network failure. If it happened during a load-more, the page
                // counter steps back so the next scroll retries the same page; for example, a
                // failed page 2 returns pageNo to 1.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    if (loadingMore && pageNo > 1) {
                        pageNo--;
                    }
                    loadingMore = false;
                    break;
                // Code 7 is the page-1 search sent by requestResults, and its list replaces the
                // grid contents.
                case 7:
                    String searchResult = msg.obj.toString();
                    handleSearchResponse(searchResult, false);
                    break;
                // Code 8 is a page-2-or-later search, and its list is appended.
                case 8:
                    String res = msg.obj.toString();
                    handleSearchResponse(res, true);
                    break;
                // Code 9 is the suggestion request sent on each text change.
                case 9:
                    handleSuggestionResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    public static SelectVideoSearchFragment newInstance() {
        return new SelectVideoSearchFragment();
    }

    /**
     * Looks up the views, wires suggestion clicks, then toggles the soft keyboard and focuses the
     * search field so typing can start at once.
     */
    private void initView(View inflate) {
        searchEdit = (EditText) inflate.findViewById(R.id.search_edit);
        cancelText = (TextView) inflate.findViewById(R.id.cancel_txt);
        resultRecycler = (RecyclerView) inflate.findViewById(R.id.search_result_recycler);
        suggestionList = (ListView) inflate.findViewById(R.id.search_suggest_listview);
        hintLayout = (LinearLayout) inflate.findViewById(R.id.search_suggest_layout);
        // A suggestion tap hides the hint list and keyboard and searches for that row's name. A
        // row without "name" gives an empty keyword, which requestResults rejects with a toast.
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hintLayout.setVisibility(View.GONE);
                hideKeyboard();
                Map<String, Object> map = searchResults.get(position);
                keyword = map.containsKey("name") ? map.get("name").toString() : "";
                resetSearch();
            }
        });
        InputMethodManager imm =  (InputMethodManager) getContext().getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        searchEdit.requestFocus();

    }
    /**
     * Must run after initView, because every listener here references the views it assigns.
     */
    private void bindListeners() {
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Enter starts a fresh search with the field's current text. Returning false lets the key
        // event continue to the default handling.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //修改回车键功能
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    hintLayout.setVisibility(View.GONE);
                    keyword = searchEdit.getText().toString();
                    resetSearch();
                }
                return false;
            }
        });
        // Reports the action as consumed only for IME_ACTION_SEND or an Enter key event; the
        // search itself is triggered by the key listener above.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    handled = true;
                }
                return handled;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Clearing the field hides the suggestion panel. Any other text shows the panel, hides
            // the result grid and fires a suggestion request per change, with no debounce.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    hintLayout.setVisibility(View.GONE);
                }else {
                    hintLayout.setVisibility(View.VISIBLE);
                    resultRecycler.setVisibility(View.GONE);
                    inputText = s.toString();
                    requestSuggestions(inputText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelText.setOnClickListener(this);
        // Touching or scrolling the results dismisses the keyboard. Returning false leaves the
        // touch to the RecyclerView so scrolling still works.
        resultRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
        resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Adds a second scroll listener that handles paging; both listeners receive every scroll
        // event.
        setupPagination();

    }

    /**
     * Starts a new search from page 1, so code 7 is used and the reply replaces the grid instead
     * of appending.
     */
    private void resetSearch() {
        pageNo = 1;
        requestResults(1);
        hideKeyboard();
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing once the fragment is detached, and hides only when a focused view exists to
     * supply the window token.
     */
    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks for the first 20 name matches of the typed text, with reply code 9. Failures while
     * building the request are only printed, so the suggestion list keeps its old contents.
     */
    private void requestSuggestions(String key) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            apiResponse.putString("name", key);
            apiResponse.putInt("pageno", 1);
            apiResponse.putInt("pagerows", 20);
            HttpUtil.sendPost(apiResponse.toJsonString(), "https://api.dubbing.example/api/app/vshow/searchByName", messageHandler, 9, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects an empty keyword with a toast before showing the loading dialog. Otherwise it posts
     * 14 rows for page no, with code 7 when no is below 2 and 8 otherwise, so handleSearchResponse
     * can choose replace or append.
     */
    private void requestResults(int no) {
        if (keyword.length() <=0) {
            ToastUtil.showToast("不能为空~");
            return;
        }
        showLoadingDialog();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putString("name", keyword);
            apiResponse.putInt("pageno", no);
            apiResponse.putInt("pagerows", 14);
            apiResponse.putString("info", "0");
            if (no < 2) {
                HttpUtil.sendPost(apiResponse.toJsonString(), "https://api.dubbing.example/api/app/vshow/searchByName", messageHandler, 7, getCurrTag());
            }else {
                HttpUtil.sendPost(apiResponse.toJsonString(), "https://api.dubbing.example/api/app/vshow/searchByName", messageHandler, 8, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request closes the dialog here, because no handler
            // message will arrive to close it.
            dismissLoadingDialog();
        }
    }

    /**
     * Creates the non-cancelable dialog once and shows it only if hidden, so back-to-back requests
     * never stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(getContext(), R.style.MyDialogStyle);
            loadingDialog.setTitle("正在玩命加载中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Accepts only successful replies with a non-null list. It builds the adapter on first use and
     * afterwards swaps data and query text in place, keeping searchResults equal to what is
     * displayed.
     */
    private void handleSuggestionResponse(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
           List<Map<String, Object>> list = apiResponse.getList();
            if (list != null) {
                searchResults = list;
                if (suggestAdapter == null) {
                    suggestAdapter = new SearchResultAdapter(getContext(), searchResults, inputText);
                    suggestionList.setAdapter(suggestAdapter);
                } else {
                    suggestAdapter.updateData(searchResults, inputText);
                }
            }
        }
    }

    /**
     * Clears loadingMore first so any reply, good or bad, lets pagination fire again.
     */
    private void handleSearchResponse(String result, boolean isLoadMore) {
        loadingMore = false;
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            List<Map<String, Object>> soList;
            if (apiResponse.getList() == null) {
               soList = new ArrayList<>();
            }else {
                soList = apiResponse.getList();
            }
            if (soList != null) {
                // An empty page shows a "no more" toast and returns, leaving the current grid as
                // it was for both fresh and appended searches.
                if (soList.size() == 0) {
                    ToastUtil.showToast(R.string.no_more);
                    return;
                }
            }else {
                ToastUtil.showToast(R.string.no_more);
                return;
            }
            resultRecycler.setVisibility(View.VISIBLE);
            // Appending needs an adapter from an earlier page-1 reply; if none exists, the page is
            // dropped silently.
            if (isLoadMore) {
                if (videoList != null && resultAdapter != null) {
                    resultAdapter.addAll(soList);
                }
            }else {
                if (resultAdapter == null) {
                    videoList = soList;
                    resultAdapter = new DubVideoSelectRcvAdapter(getContext(), videoList, 3);
                    // On tap, the item's type comes from "type", or else is "set" if "set_id"
                    // exists, "video" if "video_id" exists, and otherwise empty. The id comes from
                    // "id", else "set_id", else empty. For example, an item holding only set_id 12
                    // and video_path gives type "set" and id "12".
                    resultAdapter.setClickListener(new ItemClickListener() {
                        @Override
                        public void onClick(int pos) {
                            List<Map<String, Object>> data = resultAdapter.getData();
                            String url = data.get(pos).containsKey("video_path")
                                    ? data.get(pos).get("video_path").toString() : "";
                            String type;
                            if (data.get(pos).get("type") == null) {
                                if (data.get(pos).get("set_id") == null){
                                    if (data.get(pos).get("video_id") == null){
                                        type = "";
                                    }else {
                                        type = "video";
                                    }
                                }else{
                                    type = "set";
                                }
                            }else{
                                type = data.get(pos).get("type").toString();
                            }

                            String id = "";
                            if (data.get(pos).get("id") == null) {
                                if (data.get(pos).get("set_id") != null) {
                                    id = data.get(pos).get("set_id").toString();
                                }
                            }else {
                                id = data.get(pos).get("id").toString();
                            }
                            openItem(type, url, id);
                        }
                    });
                    resultRecycler.setHasFixedSize(true);
                    GridLayoutManager layoutManager =
                            new GridLayoutManager(getContext(),2);
                    resultRecycler.setLayoutManager(layoutManager);
                    resultRecycler.setItemAnimator(new DefaultItemAnimator());
                    resultRecycler.setAdapter(resultAdapter);
                }else {
                    // A later fresh search replaces the adapter's data, reusing the layout manager
                    // and click listener set above.
                    resultAdapter.setmData(soList);
                }
            }

        }else {
            // A non-success reply for a load-more rolls pageNo back, as the network-error path
            // does, so the failed page is requested again.
            if (isLoadMore && pageNo > 1) {
                pageNo--;
            }
            ToastUtil.showToast(R.string.network_error);
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel removes this fragment and then asks the host to show tab 1; the tab switch is
        // skipped if the fragment is already detached.
        if (view.getId() == R.id.cancel_txt) {
            FragmentUtils.remove(SelectVideoSearchFragment.this);
            if (getActivity() == null) {
                return;
            }
            ((CompetitionVideoSelectMainActivity) getActivity()).showTab(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration and hiding the title bar happen only with an attached activity;
        // onDestroy undoes both under the same condition.
        if (getActivity() == null) {
            return;
        }
        EventBus.getDefault().register(this);
        ((CompetitionVideoSelectMainActivity) getActivity()).setTitleBarVisible(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_video_select, container, false);
        initView(rootView);
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before super.onDestroy, while the activity and focused window are
        // still reachable.
        hideKeyboard();
        super.onDestroy();
        if (getActivity() == null) {
            return;
        }
        ((CompetitionVideoSelectMainActivity) getActivity()).setTitleBarVisible(true);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Action 3 is ignored, action 4 clears the adapter's checked
     * state before redrawing, and any other action just redraws the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelectEvent(VideoSelectEvent event) {
        if (event.getAction() == 3){
            return;
        }
        if (resultAdapter != null) {
            if (event.getAction() == 4){
                resultAdapter.clearChecked();
            }
            resultAdapter.notifyDataSetChanged();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Types "video" and empty both play the URL after removing every "/Video" segment; for example
     * "a/Video/b.mp4" becomes "a/b.mp4". An empty URL gives a failure toast instead. Type "set"
     * hands the id to the host with argument 2, and any other type does nothing.
     */
    private void openItem(String type, String url, String id) {
        if (getActivity() == null) {
            return;
        }
        if ("video".equals(type) || "".equals(type)) {
            LogUtil.e("videoUrl", url);
            if (!TextUtils.isEmpty(url)) {
                String videoUrl = url.replace("/Video", "");
                startActivity(MediaPlayerActivity.newIntent(getContext(), videoUrl, "NETWORK_VIDEO", -1));
            } else {
                ToastUtil.showToast("预览视频失败~");
            }
        } else if ("set".equals(type)) {
            ((CompetitionVideoSelectMainActivity) getActivity()).showSpecialFragment(id, 2);
        }
    }


    /**
     * Loads the next page when scrolling stops with the last item visible after a downward scroll
     * and no load already running. pageNo is incremented before the request, so a failed reply
     * must step it back.
     */
    private void setupPagination() {
        resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrollingDown = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The child count check skips an empty grid, where the last visible position and
                // item count would give no meaningful comparison.
                if(newState ==  RecyclerView.SCROLL_STATE_IDLE && resultRecycler.getChildCount() > 0){
                    int lastFullyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int totalItem = layoutManager.getItemCount();
                    LogUtil.e("TAG", "总数：" +totalItem);
                    if(lastFullyVisibleItemPosition == totalItem -1
                            && scrollingDown       //是否是下拉状态
                            && !loadingMore //判断是否已经在加载中..以防重复调用加载
                    ){
                        loadingMore = true;
                        pageNo++;
                        requestResults(pageNo);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy sets the flag, a dy of exactly 0 clears it, and an upward scroll
                // (negative dy) leaves it unchanged.
                if(dy > 0 ){//dy大于0是下拉状态 否则判断是否为零 为零表示手指停头还没有脱开屏幕
                    scrollingDown = true;
                }else if(dy>=0){
                    scrollingDown = false;
                }
            }
        });
    }
}
