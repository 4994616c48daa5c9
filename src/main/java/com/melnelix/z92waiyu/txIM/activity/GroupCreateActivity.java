/*
 * Drives the create-group form: on start it asks the server for group types and labels, fills two
 * grids with them, and lets the user pick one type, any number of labels, a name, an optional
 * description and an avatar image. Every network call goes through HttpUtil with the shared
 * handler, which routes the reply by its what code: 1 fills both grids, 2 refills only the labels
 * after a type is picked, 7 handles the create reply and 0 reports a network error. Picking a type
 * triggers a label reload for that type id, so the label grid is rebuilt from each such reply.
 * Submitting validates the form in a fixed order, sends everything with the avatar file, and on
 * success opens GroupCreateSuccessActivity and closes this screen.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.show.model.GroupLabelEntity;
import com.melnelix.z92waiyu.show.model.GroupTypeEntity;
import com.melnelix.z92waiyu.utils.ChoocePhoto;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridViewUtility;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TakePhoto;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.SubmitButton;
import com.melnelix.z92waiyu.view.dialog.BottomKeyDialog;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.GroupTypeAdapter;
import app.adapter.LabelAdapter;

import api.ApiResponse;
import json.JsonUtils;

import photo.PhotoPickHelper;

public class GroupCreateActivity extends BaseWhiteStatusActivity implements View.OnClickListener  {
    public EditText groupNameEdit;
    public EditText groupDescEdit;

    public LinearLayout avatarLayout;
    public SelectableRoundedImageView avatarView;

    public GridView typeGrid;
    public GridView labelGrid;

    public SubmitButton submitButton;
    public TextView tipView;

    public TextView nameErrorView;
    public TextView typeErrorView;
    public TextView labelErrorView;

    /**
     * Filled from server replies; each entity's select flag is the form state that onSubmitClick
     * reads.
     */
    public List<GroupLabelEntity> labelList;
    public List<GroupTypeEntity> typeList;
    public GroupTypeAdapter typeAdapter;
    public LabelAdapter labelAdapter;

    /**
     * Set from the first picked image in onActivityResult; stays null if no image was picked and
     * is passed as-is to the create request.
     */
    public File avatarFile;
    public LoadingMoreDialog loadingDialog;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_group_create;
    }

    public static Intent newIntent(Context context){
        return new Intent(context, GroupCreateActivity.class);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onPostInit() {

        // A null type id makes loadGroupLabels tag the reply with what 1, so the first reply fills
        // both the type and label grids.
        loadGroupLabels(null);
    }

    @Override
    public void initView() {
        initViews();
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only image-picker results that carry a data intent are handled; request codes 3 and 4
        // come from the album and camera choices in the photo chooser.
        if(resultCode==ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == 3 || requestCode == 4) {
                ArrayList<ImageItem> mImgs = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (mImgs != null && !mImgs.isEmpty()) {
                    // Only the first picked image is used; a later pick replaces avatarFile and
                    // the preview.
                    String path_ = mImgs.get(0).path;
                    avatarFile =new File(path_);
                    GlobalUtil.imageLoad(avatarView, "file://" + avatarFile.getAbsolutePath(), false, false);
                }else{
                    ToastUtil.showToast("图片选择失败!");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_head_img:showPhotoChooser();break;
            case R.id.btn_submit:onSubmitClick();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes temporary images left by the album and camera helpers when the screen goes away.
        ChoocePhoto.deleteCacheImg();
        TakePhoto.deleteCacheImg();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Camera permission reply: on grant the camera opens with request code 4, the same
            // code the photo chooser uses, so onActivityResult treats both alike; on denial the
            // user is offered the settings screen.
            case 222:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请成功
                    TakePhoto.takeCamera(this, 4);
                } else {
                    showPermissionDialog(getResources().getString(R.string.toast_camera_permission));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Validates name, then type, then labels, and stops at the first failure with that field's
     * error view shown. Each passing step hides its error view, so errors from an earlier submit
     * clear as the user fixes them.
     */
    public final void onSubmitClick() {
        try {
            ApiResponse request = new ApiResponse();
            // Holds the selected type's id, not its index; -1 means nothing is selected. If
            // several were selected the last in the list would win, but onGroupTypeItemClick keeps
            // only one selected.
            int checkTypePosition = -1;
            for (int i = 0; i < typeList.size(); i++) {
                if (typeList.get(i).isSelect()) {
                    checkTypePosition = typeList.get(i).getType_id();
                }
            }

            String groupName = groupNameEdit.getText().toString().trim();
            // The name is trimmed first, then must be 1 to 16 chars: "  chat " passes as "chat",
            // while a name of only spaces trims to empty and fails.
            if (groupName.length() <= 0 || groupName.length() > 16) {
                nameErrorView.setText("请正确填写群名字,最多16个字");
                nameErrorView.setVisibility(View.VISIBLE);
                return;
            } else {
                request.put("groupName", groupName);
                nameErrorView.setVisibility(View.GONE);
            }

            if (checkTypePosition == -1) {
                ToastUtil.show(this, "请选择一个类别");
                typeErrorView.setText("请选择一个类别");
                typeErrorView.setVisibility(View.VISIBLE);
                return;
            } else {
                request.put("groupTypeId", checkTypePosition);
                typeErrorView.setVisibility(View.GONE);
            }


            request.put("currentTime",GlobalUtil.getCurrentTime());
            request.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            // The description is sent untrimmed and may be empty; it is not validated.
            request.put("groupDesc", groupDescEdit.getText().toString());

            //组装标签
            List<Integer> labelListTemp = new ArrayList<>();
            for (int i = 0; i < labelList.size(); i++) {
                if (labelList.get(i).isSelect()) {
                    labelListTemp.add(labelList.get(i).getLabel_id());
                }
            }
            if (labelListTemp.size() == 0) {
                labelErrorView.setText("请正确选择标签");
                labelErrorView.setVisibility(View.VISIBLE);
                return;
            } else {
                labelErrorView.setVisibility(View.GONE);
            }
            request.put("groupLabelId", labelListTemp);
            // Sends the JSON and the avatar file together; the reply reaches handler with what 7,
            // or what 0 on network failure.
            HttpUtil.sendFileEncodeAndResultDecode(request.toJsonString(), "https://server.example/api/app/group/insertGroup", avatarFile, handler, 7,getRequestTag());
            // The loading dialog is dismissed on a network error (what 0) or on the create reply
            // (what 7).
            loadingDialog = new LoadingMoreDialog(GroupCreateActivity.this,R.style.loading_dialog_style_tran);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty typeId requests data without a type filter and tags the reply with what 1
     * (types and labels); any other value adds typeId and tags it with what 2 (labels only). Both
     * go to the same endpoint.
     */
    public final void loadGroupLabels(String typeId){
        try {
            ApiResponse request = new ApiResponse();
            request.put("currentTime", GlobalUtil.getCurrentTime());
            if (typeId != null && !"".equals(typeId)) request.put("typeId", typeId);
            request.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            if (typeId != null && !"".equals(typeId)) {
                HttpUtil.sendPostEncode(request.toJsonString(), "https://server.example/api/app/group/GroupLabelType", handler, 2,getRequestTag());
            } else {
                HttpUtil.sendPostEncode(request.toJsonString(), "https://server.example/api/app/group/GroupLabelType", handler, 1,getRequestTag());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the submit button and avatar row use this activity's onClick; the grids get their item
     * listeners once their data arrives.
     */
    public final void setListener() {
        submitButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);

        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing hides the name error at once; the length rule is checked again only on
                // the next submit.
                nameErrorView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds views only; the grids stay empty until handleLabelTypeResult gives them adapters.
     */
    public final void initViews() {
        TextView textView_title = (TextView) findViewById(R.id.tv_title);
        textView_title.setText("创建群组");

        groupNameEdit = (EditText) findViewById(R.id.edt_group_name);
        avatarLayout = (LinearLayout) findViewById(R.id.layout_head_img);
        avatarView = (SelectableRoundedImageView) findViewById(R.id.img_avatar);
        groupDescEdit = (EditText) findViewById(R.id.edt_desc);
        typeGrid = (GridView) findViewById(R.id.grid_type);
        labelGrid = (GridView) findViewById(R.id.grid_label);
        submitButton = (SubmitButton) findViewById(R.id.btn_submit);
        tipView = (TextView) findViewById(R.id.tv_tip);

        nameErrorView = (TextView) findViewById(R.id.tv_name_error);
        typeErrorView = (TextView) findViewById(R.id.tv_type_error);
        labelErrorView = (TextView) findViewById(R.id.tv_label_error);

    }

    /**
     * Handles what 1 by rebuilding both lists from the groupLabelType object. A missing object or
     * list becomes an empty list, so a success reply with no data gives empty grids rather than an
     * error. Each list is turned back into JSON and parsed by Gson into entities; if the labels
     * fail to parse, the types are not parsed and neither grid is replaced.
     */
    public final void handleLabelTypeResult(String result) {
        Gson gson = new Gson();
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            Map<String, Object> maps;
            if (response.get("groupLabelType") == null) {
                maps = new HashMap<>();
            } else {
                maps = (Map<String, Object>) response.get("groupLabelType");
            }

            String groupLabels = JsonUtils.toJson(maps.get("groupLabelList") == null ? new ArrayList<>() : (List<Map>) maps.get("groupLabelList"));
            try {
                labelList = gson.fromJson(groupLabels, new TypeToken<List<GroupLabelEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(GroupCreateActivity.this, R.string.tip_server_error);
                return;
            }
            String groupTypes = JsonUtils.toJson(maps.get("groupTypeList") == null ? new ArrayList<>() : (List<Map>) maps.get("groupTypeList"));
            try {
                typeList = gson.fromJson(groupTypes, new TypeToken<List<GroupTypeEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(GroupCreateActivity.this, R.string.tip_server_error);
                return;
            }
            typeAdapter = new GroupTypeAdapter(GroupCreateActivity.this, typeList);
            typeGrid.setAdapter(typeAdapter);
            // Sizes the grid from its children, so it has to follow setAdapter.
            GridViewUtility.setGridViewHeightBasedOnChildren(typeGrid, 3);
            typeGrid.setOnItemClickListener((parent, view, position, id) -> onGroupTypeItemClick(parent, view, position, id));

            labelAdapter = new LabelAdapter(GroupCreateActivity.this, labelList);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
            labelGrid.setOnItemClickListener((parent, view, position, id) -> onLabelItemClick(parent, view, position, id));
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    /**
     * Makes the type grid single-choice: the clicked row is selected, all others cleared, and
     * labels for the clicked type id are requested. The label list is replaced when the what 2
     * reply arrives, so toggles made on the old label entities are dropped with them.
     */
    private void onGroupTypeItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < typeList.size(); i++) {
            if (i == position) {
                GroupTypeEntity type = typeList.get(i);
                type.setSelect(true);
                loadGroupLabels(String.valueOf(type.getType_id()));
            } else {
                typeList.get(i).setSelect(false);
            }
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Labels are multi-choice: each click flips one label's flag, so a second click deselects it.
     */
    private void onLabelItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupLabelEntity label = labelList.get(position);
        label.setSelect(!label.isSelect());
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Handles what 7. The loading dialog is dismissed before the code check, so it closes on
     * failure too. On success any missing group field becomes an empty string, the success screen
     * gets the id and name, and this screen finishes so back does not return to the filled form.
     */
    public final void handleCreateGroupResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if(loadingDialog != null)loadingDialog.dismiss();
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            Map<String,Object> maps;
            if(response.get("group") == null){
                maps = new HashMap();
            }else{
                maps = (Map<String, Object>) response.get("group");
            }
            String groupId = maps.get("groupId") == null ? "" : maps.get("groupId").toString();
            String groupName = maps.get("groupName") == null ? "" : maps.get("groupName").toString();
            String groupPath = maps.get("groupPath") == null ? "" : maps.get("groupPath").toString();
            startActivity(GroupCreateSuccessActivity.buildIntent(GroupCreateActivity.this,groupId,groupName));
            finish();
        } else {
            ToastUtil.show(GroupCreateActivity.this, response.getMessage());
        }
    }

    /**
     * Created while the activity is built, so replies are handled on that thread and the handle
     * methods can update views. Any what code not listed is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(loadingDialog != null)loadingDialog.dismiss();
                    ToastUtil.show(GroupCreateActivity.this, R.string.tip_network_error);
                    break;
                case 1:
                    // For codes 1, 2 and 7, msg.obj must be non-null; its string form is the raw
                    // reply.
                    dispatchLabelTypeResult(GroupCreateActivity.this, msg.obj.toString());
                    break;
                case 2:
                    dispatchLabelResult(GroupCreateActivity.this, msg.obj.toString());
                    break;
                case 7:
                    dispatchCreateGroupResult(GroupCreateActivity.this, msg.obj.toString());
                    break;
            }
        }
    };
    private static void dispatchLabelTypeResult(GroupCreateActivity activity, String result){
        activity.handleLabelTypeResult(result);
    }

    private static void dispatchCreateGroupResult(GroupCreateActivity activity, String result){
        activity.handleCreateGroupResult(result);
    }


    /**
     * Bottom sheet with album and camera choices; its width is set to match parent before show so
     * it spans the screen.
     */
    public final void showPhotoChooser() {
        Dialog dialog;
        BottomKeyDialog.Builder builder = new BottomKeyDialog.Builder(this);
        builder.setChooseButtonOnClickListner((dialogInterface, which) -> onChooseAlbumClick(dialogInterface,which));
        builder.setTakePhotoButtonOnClickListner((dialogInterface, which) -> onTakePhotoClick(dialogInterface,which));
        dialog = builder.create();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        dialog.show();
    }

    /**
     * Both choices go through PhotoPickHelper and differ only in the request code, 3 for album and
     * 4 for camera, both accepted by onActivityResult.
     */
    private void onChooseAlbumClick(DialogInterface dia, int which) {
        PhotoPickHelper.start(this, 3);
        dia.dismiss();
    }

    private void onTakePhotoClick(DialogInterface dialog, int which) {
        PhotoPickHelper.start(this, 4);
        dialog.dismiss();
    }

    /**
     * Not cancelable, so the user must choose either opening settings or cancel.
     */
    public final void showPermissionDialog(String message){
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("去设置", (di, which) -> onGoToSettingsClick(di,which))
                .setNegativeButton("取消",(di, which) -> dismissDialog(di,which))
                .create()
                .show();
    }

    private void onGoToSettingsClick(DialogInterface dia, int which) {
        PermissionUtils.jumpToSetting(GroupCreateActivity.this);
        dia.dismiss();
    }

    public static void dismissDialog(DialogInterface dia, int which) {
        dia.dismiss();
    }

    /**
     * Handles what 2 by replacing only the label list and grid, leaving the type selection in
     * place. Unlike handleLabelTypeResult it checks for the not-logged-in code and shows a login
     * popup anchored on the submit button.
     */
    public final void handleLabelResult(String result) {
        Gson gson = new Gson();
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            Map<String, Object> maps;
            if (response.get("groupLabelType") == null) {
                maps = new HashMap<>();
            } else {
                maps = (Map<String, Object>) response.get("groupLabelType");
            }

            String groupLabels = JsonUtils.toJson(maps.get("groupLabelList") == null ? new ArrayList<>() : (List<Map>) maps.get("groupLabelList"));
            try {
                labelList = gson.fromJson(groupLabels, new TypeToken<List<GroupLabelEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.tip_server_error);
                return;
            }

            labelAdapter = new LabelAdapter(this, labelList);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
            labelGrid.setOnItemClickListener((parent, view, position, id) -> onLabelSimpleItemClick(parent, view, position, id));
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            ToastUtil.show(this, R.string.error_need_login);
            new LoginPopupWindow(this, true).show(submitButton);
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    private static void dispatchLabelResult(GroupCreateActivity activity, String result){
        activity.handleLabelResult(result);
    }

    /**
     * Same toggle as onLabelItemClick, attached to grids built from what 2 replies.
     */
    private void onLabelSimpleItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupLabelEntity label = labelList.get(position);
        label.setSelect(!label.isSelect());
        labelAdapter.notifyDataSetChanged();
    }
}
