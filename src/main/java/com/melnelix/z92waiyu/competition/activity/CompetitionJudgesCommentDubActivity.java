/*
 * Runs a judge's scoring screen for one competition. It fetches works to review one at a time,
 * shows them in a horizontal paged list, and lets the judge set a score and a note for each work
 * before submitting the score. Server replies arrive on the shared Handler, and the message code
 * routes them: 1 is the initial load and 3 the next-work load, both handled by
 * handleDubListResponse, 2 goes to handleSubmitResponse, and -1 and 0 are failures. Fields carry
 * state between these paths: isSubmitting blocks a second submit, isAutoScrolling unlocks
 * horizontal scrolling for a moment, and isAllScored turns the submit button into a close button.
 * A successful submit can return the next work, which is appended and scrolled into view.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.competition.adapter.CompetitionJudgesCommentDubAdapter;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CustomTagView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.CompetitionExtendTimeSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

/**
 * 内容描述: 评委点评参赛作品
 */
public class CompetitionJudgesCommentDubActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Created by the first non-empty list response and null until then. Each row is a Map whose
     * keys isCanSubmit, tempScore, JuryScore, dubId and logId are read and written by this
     * activity.
     */
    public CompetitionJudgesCommentDubAdapter adapter;

    /**
     * Holds the full-page loading placeholder; removeLoadingView takes it out and sets loadingView
     * to null, so later code must null-check it.
     */
    public FrameLayout loadingContainer;
    public PageLoadingView loadingView;
    public CustomTagView tagView;

    public String competitionId;

    public RecyclerView recyclerView;
    public TextView submitButton;
    public TextView nextButton;
    // 当前评分状态：如果为true则不能直接下一个了
    public boolean isSubmitting;
    /**
     * Set once a submit succeeds and no later work exists; from then on the submit button just
     * closes the screen.
     */
    public boolean isAllScored;
    /**
     * Read by the layout manager's canScrollHorizontally, so the judge cannot swipe between works
     * by hand; it is true only during the 800 ms window after a programmatic scroll.
     */
    public boolean isAutoScrolling;

    public LoadingMoreDialog loadingDialog;

    /**
     * Adapter position of the row whose note editor is open; saveComment writes the edited text
     * back to this row.
     */
    public int commentPosition;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    isSubmitting = false;
                    showLoading(false, null);
                    // Clears the submit flag and dialog so the judge can act again, then passes
                    // arg1 and the page loading view to NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(2131755843);
                    isSubmitting = false;
                    showLoading(false, null);
                    break;
                case 1:
                case 3:
                    // 加载点评作品
                    handleDubListResponse(msg.obj.toString(), msg.what == 1);
                    break;
                case 2:
                    // 提交打分结果
                    handleSubmitResponse(msg.obj.toString(), msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null context is ignored; the id travels as the competitionId extra that initData reads
     * back.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) return;
        Intent intent = new Intent(context, CompetitionJudgesCommentDubActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 2131492908;
    }

    @Override
    public void initData() {
        competitionId = getIntent().getStringExtra("competitionId");
    }

    @Override
    public void loadData() {
        // Type 1 shows no dialog, because the page loading view already covers the screen.
        loadCommentDubs(1);
    }

    @Override
    public void initView() {
        TextView headerTitle = findViewById(R.id.header_text);
        headerTitle.setText("点评参赛作品");

        recyclerView = findViewById(R.id.recyclerView);
        submitButton = findViewById(R.id.submitButton);
        nextButton = findViewById(R.id.nextButton);

        loadingContainer = findViewById(R.id.customContainer);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        loadingContainer.addView(loadingView);

        // The submit button gets two thirds of the screen width, e.g. 1080 px wide gives 720 px.
        int popwidth = ScreenUtils.getScreenWidth() * 2 / 3;
        LayoutUtils.setLayoutWidth(submitButton, popwidth);
    }

    @Override
    public void afterInitView() {
        super.afterInitView();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                if (tagView != null) {
                    tagView.removeViewByAnim(true);
                }
                if (isAllScored) {
                    finish();
                    return;
                }
                if (isSubmitting) return;
                // 打分
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager == null) return;
                int lastIndex = manager.findLastVisibleItemPosition();
                List<Map<String, Object>> data = adapter.getData();
                if (data == null || lastIndex < 0 || lastIndex >= data.size()) {
                    // 已经找不到合理的位置
                    return;
                }

                Map<String, Object> item = data.get(lastIndex);
                // True only after applyTempScore stored a picked score and before a successful
                // submit clears it.
                boolean isCanSubmit = item.get("isCanSubmit") != null && (boolean) item.get("isCanSubmit");
                String score = item.get("tempScore") == null ? "5" : item.get("tempScore").toString();
                String dubId = item.get("dubId") == null ? "" : item.get("dubId").toString();
                if (isCanSubmit) {
                    // The confirm button runs confirmSubmitScore, which closes this dialog and
                    // sends the score.
                    GeneralUtils.showToastDialog(this, "",
                            "将保存对当前作品的评分并进入下一个作品?", "再考虑一下", "确定",
                            (di, which) -> confirmSubmitScore(dubId, lastIndex, score, di, which));
                } else {
                    // No pending score: an empty JuryScore means the work was never scored,
                    // otherwise it was scored earlier.
                    if (TextUtils.isEmpty(item.get("JuryScore") != null ? item.get("JuryScore").toString() : "")) {
                        ToastUtil.showToastCenter("请先进行打分!");
                    } else {
                        ToastUtil.showToastCenter("当前作品已评分!");
                    }
                }
                break;
            case R.id.nextButton:
                // Type 3 shows the blocking dialog and appends any returned work instead of
                // rebuilding the list.
                loadCommentDubs(3);
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes down the page placeholder and the dialog, then the tag view without animation.
        removeLoadingView();
        showLoading(false, null);
        if (tagView != null) tagView.removeViewByAnim(false);
    }

    // 加载数据
    public final void loadCommentDubs(int type) {
        // Only next-work loads show the dialog, since the initial load is covered by the page
        // loading view.
        if (type == 3) {
            // 加载数据
            showLoading(true, "正在加载，请稍等...");
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionId", competitionId);
            // The type becomes the reply's message code, so the response lands in case 1 or 3 of
            // the handler.
            HttpUtil.sendPostEncode(apiResponse.getParams(), "https://api.dubapp.example/api/app/competition/dub/selectCommentDub",
                    handler, type, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building the request throws, both loading indicators are cleared so the screen is
            // not stuck.
            removeLoadingView();
            showLoading(false, null);
        }
    }

    // 处理加载数据
    public final synchronized void handleDubListResponse(String result, boolean isRefresh) {
        // 获取服务器数据
        showLoading(false, null);
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(apiResponse.getStatus())) {
            Map<String, Object> data = apiResponse.getDataMap();
            // An empty first load shows the no-content view. An empty next-load reports that no
            // works are left.
            if (data == null || data.isEmpty()) {
                if (isRefresh && loadingView != null) {
                    loadingView.showNoContentView(true, -1, " 暂无待点评作品");
                } else if (!isRefresh) {
                    ToastUtil.showLongToast("没有下一个可评参赛作品了!");
                    nextButton.setVisibility(View.GONE);
                }
                return;
            }
            List<Map<String, Object>> mapList;
            // Index of the last row before the append; it stays 0 when the adapter is created
            // here.
            int lastPosition = 0;
            if (adapter == null) {
                mapList = new ArrayList<>();
                mapList.add(data);
                adapter = new CompetitionJudgesCommentDubAdapter(this, mapList);
                adapter.setClickListener(this::showScorePopup);
                adapter.setCommentListener(this::openCommentEditor);
                recyclerView.setHasFixedSize(true);
                // Horizontal list whose manual scrolling is unlocked only while isAutoScrolling is
                // true.
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return isAutoScrolling;
                    }
                };
                recyclerView.setLayoutManager(manager);
                new PagerSnapHelper().attachToRecyclerView(recyclerView);
                recyclerView.setAdapter(adapter);
            } else {
                // 添加新的数据
                lastPosition = adapter.getData().size() - 1;
                adapter.add(data);
            }
            // Example: 3 rows give lastPosition 2; after the append the size is 4 and 4 - 1 = 3 >
            // 2, so the list scrolls to row 3. A next load that creates the adapter leaves size 1,
            // and 0 > 0 is false, so it reports that no work is left.
            if (!isRefresh && adapter != null && adapter.getData().size() - 1 > lastPosition) {
                isAutoScrolling = true;
                recyclerView.smoothScrollToPosition(lastPosition + 1);
                // After 800 ms the scroll lock is restored.
                handler.postDelayed(this::onAutoScrollSettled, 800);
            } else if (!isRefresh) {
                ToastUtil.showLongToast("没有下一个可评参赛作品了!");
                nextButton.setVisibility(View.GONE);
            }
            // The placeholder is removed only when a successful reply carries data.
            removeLoadingView();
        } else if (ApiResponse.NOT_LOGIN.equals(apiResponse.getStatus())) {
            // 返回值: 用户未登录
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Handles the reply to submitScore; position is the row that was scored.
     */
    public final void handleSubmitResponse(String result, int position) {
        showLoading(false, null);
        isSubmitting = false;
        ApiResponse apiResponse = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(apiResponse.getStatus())) {
            List<Map<String, Object>> data = adapter.getData();
            // The position comes back from the request, so it is checked against the current list
            // before use.
            if (data == null || position < 0 || position >= data.size()) {
                return;
            }
            Map<String, Object> item = data.get(position);
            boolean isCanSubmit = item.get("isCanSubmit") != null && (boolean) item.get("isCanSubmit");
            String score = item.get("tempScore") == null ? "" : item.get("tempScore").toString();
            // 禁用评分按钮
            if (isCanSubmit) {
                // Marks the row as scored and copies tempScore into JuryScore, so a later submit
                // tap reports that the work is already scored.
                item.put("isCanSubmit", false);
                item.put("JuryScore", score);
                adapter.notifyItemChanged(position);
            }
            // 下一个作品
            Map<String, Object> jsonObject = apiResponse.getDataMap();
            if (jsonObject != null && !jsonObject.isEmpty()) {
                // A reply without data adds no row, so the size check below takes the all-scored
                // branch.
                adapter.add(jsonObject);
            }
            // Example: scoring position 2 with 3 rows and no new work gives 3 - 1 = 2, which is
            // not > 2, so the screen enters all-scored mode; with a fourth row it scrolls to 3.
            if (adapter != null && adapter.getData().size() - 1 > position) {
                isAutoScrolling = true;
                recyclerView.smoothScrollToPosition(position + 1);
                handler.postDelayed(this::onAutoScrollSettledAfterSubmit, 800);
            } else {
                ToastUtil.showLongToast("评分已保存但没有下一个可评参赛作品了!");
                isAllScored = true;
                submitButton.setText("点评完成，直接返回");
                nextButton.setVisibility(View.GONE);
            }
        } else if (ApiResponse.NOT_LOGIN.equals(apiResponse.getStatus())) {
            // 返回值: 用户未登录
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    // 提交打分
    public final void submitScore(final String dubId, int position, final String score) {
        // The flag and dialog are set before the dubId check, so that early return has to undo
        // both.
        isSubmitting = true;
        showLoading(true, "正在提交评分，请稍等...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            if (TextUtils.isEmpty(dubId)) {
                isSubmitting = false;
                showLoading(false, null);
                return;
            }
            apiResponse.put("dubId", dubId);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("competitionId", competitionId);
            apiResponse.put("score", score);
            // Code 2 routes the reply to handleSubmitResponse, which reads the position back from
            // arg1.
            HttpUtil.sendPostEncode(apiResponse.getParams(), "https://api.dubapp.example/api/app/competition/dub/commentDub",
                    handler, 2, position, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            isSubmitting = false;
            showLoading(false, null);
        }
    }

    public final void showLoading(boolean isShow, String msg) {
        // A show request is ignored while the activity is finishing, and a hide request before any
        // dialog exists does nothing.
        if (isShow && isFinishing()) return;
        if (!isShow && loadingDialog == null) return;
        if (loadingDialog == null) {
            // 加载缓冲弹窗
            loadingDialog = new LoadingMoreDialog(this, 2131821329);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(msg)) loadingDialog.setTitle(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called from afterInitView, after initView has bound both buttons.
     */
    public final void setListener() {
        submitButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public final void showCommentDialog(String text) {
        // 弹窗
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("完成");
        builder.setReplay("编辑", "待评备注");
        builder.setReplyHintText("填写待评备注，系统会自动保存，下次再评时会自动加载");
        builder.setOnClickListener(this::onCommentSaved);
        // The dialog's save button leads to onCommentSaved, which stores the text for the row in
        // commentPosition.
        final Dialog dialog = builder.Create();
        builder.setFilters(50);
        builder.setText(text);
        if (dialog.getWindow() == null) return;
        dialog.show();
        // The keyboard opens 200 ms after the dialog is shown.
        handler.postDelayed(builder::openInputMethod, 200);
    }

    private void openCommentEditor(String text, int position) {
        // Recorded before the dialog opens, because saveComment later reads it when the dialog is
        // confirmed.
        this.commentPosition = position;
        showCommentDialog(text);
    }

    @SuppressLint("WrongConstant")
    public final void removeLoadingView() {
        // The null check and the null assignment below make repeat calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            loadingContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * The picked value only goes to applyTempScore; nothing is sent until the judge taps submit.
     */
    public final void showScorePopup(final int position) {
        CompetitionExtendTimeSelectPopupWind popupWind;
        // 评分选择
        popupWind = new CompetitionExtendTimeSelectPopupWind(this,
                "请为作品评分（最多100分）", 50, 60, 101);
        popupWind.setClickListener(tip -> applyTempScore(position, tip));
        popupWind.show(recyclerView);
    }

    private void confirmSubmitScore(String dubId, int lastIndex, String score, DialogInterface dialog, int which) {
        dialog.dismiss();
        submitScore(dubId, lastIndex, score);
    }

    /**
     * Ends the scroll window that handleDubListResponse opened, so manual swipes are locked again.
     */
    private void onAutoScrollSettled() {
        isAutoScrolling = false;
    }

    /**
     * Same unlock, scheduled by handleSubmitResponse after it scrolls to the next work.
     */
    private void onAutoScrollSettledAfterSubmit() {
        isAutoScrolling = false;
    }

    private void applyTempScore(int position, String tip) {
        List<Map<String, Object>> data = adapter.getData();
        if (data == null || position < 0 || position >= data.size()) {
            return;
        }
        Map<String, Object> map = data.get(position);
        // Enables submitting and keeps the score locally; the button text of a bound row is
        // updated in place rather than by rebinding the row.
        map.put("isCanSubmit", true);
        map.put("tempScore", tip);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof CompetitionJudgesCommentDubAdapter.ViewHolder) {
            ((CompetitionJudgesCommentDubAdapter.ViewHolder) holder).scoreButton.setText(tip + "分");
        }
    }

    public final void saveComment(String tip) {
        // Only a row that is currently bound is updated; if its holder is gone, the note is
        // neither shown nor cached.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(commentPosition);
        if (holder instanceof CompetitionJudgesCommentDubAdapter.ViewHolder) {
            ((CompetitionJudgesCommentDubAdapter.ViewHolder) holder).commentInput.setText(tip);
            Map<String, Object> map = adapter.getDataForPosition(commentPosition);
            String logId = map.get("logId") == null ? "" : map.get("logId").toString();
            // 备注缓存两周
            CacheUtils.getInstance().put(competitionId + "_" + logId, tip, 1209600000);
        }
    }

    /**
     * Save callback of the note dialog: closes it, then caches the text for the row in
     * commentPosition.
     */
    private void onCommentSaved(CommentShowDialog dialog, String text) {
        dialog.dismiss();
        saveComment(text);
    }

}
