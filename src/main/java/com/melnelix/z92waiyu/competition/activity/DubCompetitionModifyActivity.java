/*
 * Edits an existing dubbing competition. The flow is: read the competition id from the launching
 * intent, fetch its details with a POST, fill the form, let the user pick a cropped cover,
 * validate, and send an update request. The handler receives every network result and routes it by
 * message code. coverPath and posterPath together decide whether a new cover must be uploaded
 * before the update is sent. loadCompetitionDetail relies on initData having already stored
 * competitionId, because the id is placed in the request.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import app.net.PickerImageLoader;

import upload.UploadCallback;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DubCompetitionModifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public AppCompatImageView posterView;
    public TextView posterPickButton;
    public RelativeLayout posterPlaceholder;
    public TextView changePosterText;
    public EditText nameInput;
    public EditText sponsorInput;
    public EditText descInput;
    public TextView descCounter;
    public EditText ruleInput;
    public TextView ruleCounter;
    public LinearLayout singleOptionLayout;
    public LinearLayout multiOptionLayout;
    public TextView submitButton;
    public NestedScrollView scrollView;
    public LoadingMoreDialog loadingDialog;

    /**
     * Taken from the "competitionId" intent extra and sent with both the detail request and the
     * update request; it stays null when the activity has no intent.
     */
    public String competitionId;
    // Local path of a newly picked cover image
    public String coverPath;
    // Server path of the uploaded poster
    public String posterPath;

    // 0: request failed, 1: update result, 2: detail result, 4/5: poster upload result
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ApiResponse responseMap;
            // Every case that ends a request closes the loading dialog, except the upload cases
            // that go on to submitUpdate, which then shows the dialog again with its own message.
            switch (msg.what) {
                case 0:
                    showLoadingDialog(false, "");
                    ToastUtil.showToast("请求失败，请重试!");
                    break;

                // The screen closes only when the server reports success; on any other code the
                // user stays on the form with their edits.
                case 1:
                    showLoadingDialog(false, "");
                    responseMap = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS.equals(responseMap.getCode())) {
                        ToastUtil.showToast("修改成功!");
                        finish();
                    } else {
                        ToastUtil.showToast("修改失败!");
                    }
                    break;

                case 2:
                    showLoadingDialog(false, "");
                    parseCompetitionDetail(msg.obj.toString());
                    break;

                // Finds the uploaded poster by comparing each returned fileName with the MD5 of
                // coverPath, which is the name given to the file in onSubmitConfirmed. If no entry
                // matches, posterPath keeps the empty value set when the cover was picked, and
                // submitUpdate still runs.
                case 4:
                    if (msg.obj != null) {
                        responseMap = new ApiResponse(msg.obj.toString());
                        if (ApiResponse.SUCCESS.equals(responseMap.getCode())) {
                            List<Map<String, Object>> list = (List) responseMap.getList();
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> data = list.get(i);
                                String fileName = (String) data.get("fileName");
                                String filePath = (String) data.get("filePath");
                                if (fileName.equals(MD5Util.getStringMD5(coverPath))) {
                                    posterPath = filePath;
                                    break;
                                }
                            }
                            submitUpdate();
                            return;
                        }
                        ToastUtil.showToast("创建失败，请稍候重试~");
                        showLoadingDialog(false, "");
                        return;
                    }
                    break;

                // Same matching as case 4, but over the UploadFileInfo list that uploadCover's
                // callback posts, taking the access URL as the new posterPath.
                case 5:
                    if (msg.obj instanceof List) {
                        List<UploadFileInfo> uploadFileList = (List) msg.obj;
                        for (UploadFileInfo file : uploadFileList) {
                            String fileName = file.getFileName();
                            String fileUrl = file.getAccessUrl();
                            if (fileName.equals(MD5Util.getStringMD5(coverPath))) {
                                posterPath = fileUrl;
                                break;
                            }
                        }
                        submitUpdate();
                        break;
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when context is null; the id travels as the "competitionId" extra that
     * initCompetitionId reads back.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) return;
        Intent intent = new Intent(context, DubCompetitionModifyActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_dub_competition;
    }

    @Override
    public void initData() {
        // The shared static video list is cleared on entry and again in onDestroy, so no selection
        // left over from another screen is carried through this one.
        TaskSelectVideoUtil.videoList.clear();
        initCompetitionId();
    }

    @Override
    public void initView() {
        this.posterView = findViewById(R.id.image_static_poster);
        this.posterPickButton = findViewById(R.id.tv_select_poster);
        this.posterPlaceholder = findViewById(R.id.rl_poster_placeholder);
        this.changePosterText = findViewById(R.id.tv_change_poster);
        this.nameInput = findViewById(R.id.et_name);
        this.sponsorInput = findViewById(R.id.et_sponsor);
        this.descInput = findViewById(R.id.et_intro);
        this.descCounter = findViewById(R.id.tv_intro_num);
        this.ruleInput = findViewById(R.id.et_notes);
        this.ruleCounter = findViewById(R.id.tv_notes_num);
        this.singleOptionLayout = findViewById(R.id.ll_number_one);
        this.multiOptionLayout = findViewById(R.id.ll_number_two);
        this.submitButton = findViewById(R.id.tv_submit);
        this.scrollView = findViewById(R.id.nsv);
        TextView titleView = findViewById(R.id.title_tv);
        titleView.setText("创建大赛");
    }

    @Override
    public void loadData() {
        loadCompetitionDetail();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    public final void initCompetitionId() {
        if (getIntent() == null) return;
        competitionId = getIntent().getStringExtra("competitionId");
    }

    /**
     * The response comes back to the handler as message 2. If building the request throws, the
     * dialog is closed here because no message will arrive.
     */
    public final void loadCompetitionDetail() {
        showLoadingDialog(true, "加载中，请稍等!");
        try {
            ApiResponse requestMap = new ApiResponse();
            requestMap.put("token", SettingUtil.getUserToken());
            requestMap.put("currentTime", GlobalUtil.getCurrentTime());
            requestMap.put("competitionId", competitionId);
            String url = "https://api.dubbing.example/api/app/competition/dub/selectCompetitionById";
            HttpUtil.sendPostEncodeAndResultDecode(requestMap.buildParams(), url, handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false, "");
        }
    }

    /**
     * Fills the form from the server record. A missing dubCountLimit defaults to 1, which selects
     * the single option. Any value other than 1 or 2 leaves both options unselected, so
     * checkAndSubmit refuses to submit until the user picks one.
     */
    public final void parseCompetitionDetail(String response) {
        ApiResponse responseMap = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(responseMap.getCode())) {
            int dubCountLimit = (int) responseMap.getValue("dubCountLimit", 1);
            String competitionName = (String) responseMap.getValue("competitionName", "");
            // Keeping the server posterPath lets a submit without a new cover skip the upload and
            // send this path back unchanged.
            posterPath = (String) responseMap.getValue("posterPath", "");
            String sponsor = (String) responseMap.getValue("sponsor", "");
            String competitionDesc = (String) responseMap.getValue("competitionDesc", "");
            String competitionRule = (String) responseMap.getValue("competitionRule", "");

            if (dubCountLimit == 1) {
                selectOption(singleOptionLayout, multiOptionLayout);
            } else if (dubCountLimit == 2) {
                selectOption(multiOptionLayout, singleOptionLayout);
            }

            nameInput.setText(competitionName);
            sponsorInput.setText(sponsor);
            descInput.setText(competitionDesc);
            ruleInput.setText(competitionRule);

            if (!TextUtils.isEmpty(posterPath)) {
                // The stored path is relative, so it is prefixed with the media host. For example,
                // "/a.jpg" becomes host + "/a.jpg". The placeholder is then swapped for the
                // "change" text, just as after a local pick.
                GlobalUtil.imageLoad(posterView, "https://media.dubbing.example" + posterPath);
                posterPlaceholder.setVisibility(View.GONE);
                changePosterText.setVisibility(View.VISIBLE);
            }
        } else if (ApiResponse.NEED_LOGIN.equals(responseMap.getCode())) {
            // A login-required code opens the login popup anchored on the scroll view instead of
            // showing the server message.
            new LoginPopupWindow(this).show(scrollView);
        } else {
            ToastUtil.showLongToast(responseMap.getMessage());
        }
    }

    /**
     * The two option layouts act as a radio pair: selecting one always clears the other. Returning
     * early when the view is already selected makes a repeated tap do nothing.
     */
    public final void selectOption(View selected, View unselected) {
        if (selected.isSelected()) return;
        selected.setSelected(true);
        unselected.setSelected(false);
    }

    /**
     * The dialog is created lazily on first use. An empty message keeps whatever title was set
     * last. Calls made while the activity is finishing are ignored, so no dialog is shown or
     * dismissed on a closing window.
     */
    public final void showLoadingDialog(boolean show, String message) {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.loadingStyle);
            loadingDialog.setTitle("  处理中~  ");
        }

        if (show) {
            if (!TextUtils.isEmpty(message)) {
                loadingDialog.setTitle(message);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 matches the picker launch in onClick. Only the first returned image is
        // used, in line with the picker's limit of one.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 7) {
            ArrayList<ImageItem> images = (ArrayList) data.getSerializableExtra("extra_result_items");
            if (images != null && !images.isEmpty()) {
                String imagePath = images.get(0).path;
                coverPath = imagePath;
                // Clearing the server path marks the cover as new, so onSubmitConfirmed uploads it
                // before sending the update.
                posterPath = "";
                GlobalUtil.displayFromSDCard(posterView, imagePath);
                posterPlaceholder.setVisibility(View.GONE);
                changePosterText.setVisibility(View.VISIBLE);
                // Scrolls back to the top so the updated cover preview is in view.
                scrollView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_poster:
            case R.id.tv_select_poster:
                configImagePicker();
                ImagePicker.getInstance().setSelectLimit(1);
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, 7);
                break;
            case R.id.ll_number_one:
                selectOption(singleOptionLayout, multiOptionLayout);
                break;
            case R.id.ll_number_two:
                selectOption(multiOptionLayout, singleOptionLayout);
                break;
            case R.id.tv_submit:
                checkAndSubmit();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskSelectVideoUtil.videoList.clear();
        try {
            // Stopping the image loader and clearing its memory cache is wrapped in a try, so a
            // failure here cannot break activity teardown.
            ImageLoader.getInstance().stop();
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure, showing a toast and focusing
     * the offending input. Texts are trimmed before length checks. A 21-character name fails the
     * 20-character maximum. A description of 19 characters after trimming fails the 20-character
     * minimum. The cover check passes with either a newly picked local file or an existing server
     * path.
     */
    public final void checkAndSubmit() {
        if (TextUtils.isEmpty(coverPath) && TextUtils.isEmpty(posterPath)) {
            ToastUtil.showToast("请上传大赛封面!");
            scrollView.scrollTo(0, 0);
            return;
        }

        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name) || name.length() > 20) {
            ToastUtil.showToast("请填写大赛名称，20字以内");
            nameInput.requestFocus();
            return;
        }

        String sponsor = sponsorInput.getText().toString().trim();
        if (TextUtils.isEmpty(sponsor)) {
            ToastUtil.showToast("请填写组织或单位名称");
            sponsorInput.requestFocus();
            return;
        }

        String desc = descInput.getText().toString().trim();
        if (TextUtils.isEmpty(desc) || desc.length() < 20) {
            ToastUtil.showToast("请填写介绍内容，至少20字");
            descInput.requestFocus();
            return;
        }

        String rule = ruleInput.getText().toString().trim();
        if (TextUtils.isEmpty(rule) || rule.length() < 20) {
            ToastUtil.showToast("请填写须知内容，至少20字");
            ruleInput.requestFocus();
            return;
        }

        if (!singleOptionLayout.isSelected() && !multiOptionLayout.isSelected()) {
            ToastUtil.showToast("请选择参赛作品数量!");
        } else {
            // The update is sent only after the user confirms in this dialog; the negative button
            // just closes it so the user can keep editing.
            GeneralUtils.showToastDialog(
                    this,
                    "操作提示",
                    "确定提交修改?",
                    "再编辑一下",
                    "确定",
                    (dialog, which) -> onSubmitConfirmed(dialog, which));
        }
    }

    /**
     * The confirm dialog is dismissed first. An empty posterPath means the cover was replaced (or
     * the record had none), so the upload branch runs; otherwise the existing path is reused.
     */
    private void onSubmitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (TextUtils.isEmpty(posterPath)) {
            // A new cover was picked: upload it first, the upload result then triggers the update
            List<UploadFileInfo> uploadList = new ArrayList<>();
            // The upload name is the MD5 of the local path, and the handler later uses that same
            // value to find this file in the upload results.
            uploadList.add(new UploadFileInfo(MD5Util.getStringMD5(coverPath), coverPath));
            uploadCover(uploadList);
        } else {
            submitUpdate();
        }
    }

    /**
     * Re-reads and trims every field rather than reusing the validated values, so it sends
     * whatever the form holds when called, including when it is triggered later from an upload
     * result.
     */
    public final void submitUpdate() {
        showLoadingDialog(true, "正在上传数据...");
        try {
            String name = nameInput.getText().toString().trim();
            String sponsor = sponsorInput.getText().toString().trim();
            String desc = descInput.getText().toString().trim();
            String rule = ruleInput.getText().toString().trim();

            // Maps the selected option back to the server value. For example, multi selected sends
            // 2 and single selected sends 1; this relies on checkAndSubmit having required one of
            // them.
            int dubCountLimit = multiOptionLayout.isSelected() ? 2 : 1;

            ApiResponse requestMap = new ApiResponse();
            requestMap.put("token", SettingUtil.getUserToken());
            requestMap.put("currentTime", System.currentTimeMillis());
            requestMap.put("competitionId", competitionId);
            requestMap.put("competitionName", name);
            requestMap.put("posterPath", posterPath);
            requestMap.put("sponsor", sponsor);
            requestMap.put("competitionDesc", desc);
            requestMap.put("competitionRule", rule);
            requestMap.put("dubCountLimit", dubCountLimit);

            String url = "https://api.dubbing.example/api/app/competition/dub/updateCompetition";
            // The server reply arrives as handler message 1, which closes the screen on success.
            HttpUtil.sendPostEncode(requestMap.buildParams(), url, handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("上传数据:" + e.toString());
            showLoadingDialog(false, "");
            ToastUtil.show(this, "请求失败，请重试!");
        }
    }

    /**
     * Shows the dialog, then hands the file list to the cloud upload helper. A successful list
     * result is forwarded through the handler as message 5, so matching and submitUpdate run in
     * handleMessage. The string-pair success and progress callbacks are ignored.
     */
    public final void uploadCover(List<UploadFileInfo> uploadList) {
        showLoadingDialog(true, "正在处理...");
        HttpUtil.sendFileByMoreToQCloud(uploadList, new UploadCallback() {
            @Override
            public void onSuccess(List<UploadFileInfo> list) {
                handler.sendMessage(handler.obtainMessage(5, list));
            }

            @Override
            public void onSuccess(String s, String s1) {
            }

            @Override
            public void onProgress(int i, long l, long l1) {
            }

            @Override
            public void onFail() {
                // On failure the dialog is closed and the user stays on the form; posterPath is
                // still empty, so the next confirm retries the upload.
                ToastUtil.showToast("创建失败，请稍候重试~");
                showLoadingDialog(false, "");
            }
        });
    }

    public final void setListener() {
        posterPickButton.setOnClickListener(this);
        changePosterText.setOnClickListener(this);
        singleOptionLayout.setOnClickListener(this);
        multiOptionLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the current length against 1000. For example, typing 25
                // characters displays "25/1000". Only the display changes here.
                descCounter.setText(charSequence.length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ruleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ruleCounter.setText(charSequence.length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Touching the scroll area hides the keyboard. Returning false leaves the touch
        // unconsumed, so scrolling still works.
        scrollView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
    }

    /**
     * Hiding the keyboard needs the window token of the focused view, so nothing happens when no
     * view has focus.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            if (getCurrentFocus() == null) return;
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The picker is a shared singleton, so it is set up again before every launch. It allows one
     * image without camera entry and crops to a rectangle. The crop box and the output are both
     * 1080 by 540, a 2:1 cover.
     */
    public final void configImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(1080);
        imagePicker.setFocusHeight(540);
        imagePicker.setOutPutX(1080);
        imagePicker.setOutPutY(540);
    }

}
