/*
 * Lets a user edit a group's name, avatar, description, type and labels, then saves them to the
 * app server and the Tencent IM group. The opening intent supplies the current values, which
 * prefill the form. A label/type request, answered with handler code 1, fills both grids and
 * preselects the current type by name and the current labels. Choosing another type requests that
 * type's labels (code 2), which replace the label grid. Save validates the form and uploads it
 * with any picked avatar (code 7). On success the IM group is updated, an event is posted and the
 * screen closes.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.RefreshGroupInfoEvent;
import com.melnelix.z92waiyu.show.model.GroupLabelEntity;
import com.melnelix.z92waiyu.show.model.GroupTypeEntity;
import com.melnelix.z92waiyu.utils.ChoocePhoto;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridViewUtility;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.TakePhoto;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.BottomKeyDialog;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.GroupTypeAdapter;
import app.adapter.LabelAdapter;

import app.net.ApiRequests;

import api.ApiResponse;
import json.JsonUtils;

/**
 * 修改群资料页面
 */
public class GroupInfoEditActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Error labels under the name, type and label fields; submitUpdate shows one with a message
     * when its field fails and hides it when the field passes.
     */
    public TextView nameError, typeError, labelError;
    public EditText nameEdit, introEdit;
    public LinearLayout avatarLayout;
    public RelativeLayout saveLayout;
    public SelectableRoundedImageView avatarView;
    public GridView typeGrid, labelGrid;

    /**
     * Replaced on each successful server reply; the isSelect flag of each entity is the form's
     * selection state that submitUpdate reads back.
     */
    public List<GroupLabelEntity> labels;
    public List<GroupTypeEntity> types;
    public LabelAdapter labelAdapter;
    public GroupTypeAdapter typeAdapter;

    /**
     * Null until the user picks an image. The update request sends it, and it is deleted once the
     * IM group update succeeds.
     */
    public File avatarFile;

    /**
     * Items are read as maps and matched by their "lable_name" entry against fetched label names;
     * it must be non-null when the first label reply arrives.
     */
    public List oldLabelList;
    public String groupName;
    public String groupHead;
    public String groupDesc;
    public String groupType;
    public String groupId;

    /**
     * Packs the extras under the same keys getIntentExtras reads. The list is cast to
     * Serializable, so the caller must pass a serializable list.
     */
    public static Intent createIntent(Context context, String groupName, String groupHead, String groupDesc, List list, String groupType,String groupId) {
        Intent intent = new Intent(context, GroupInfoEditActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupHead", groupHead);
        intent.putExtra("groupDesc", groupDesc);
        intent.putExtra("groupType", groupType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("oldLabelList", (Serializable) list);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_info_edit;
    }

    @Override
    public void initData() {
        getIntentExtras();
    }

    @Override
    public void loadData() {
        requestLabelTypes(null);
    }

    @Override
    public void initView() {
        bindViews();
        setListener();
    }

    /**
     * Must run before bindViews, which copies groupName, groupDesc and groupHead into the form.
     */
    public final void getIntentExtras() {
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        groupHead = intent.getStringExtra("groupHead");
        groupDesc = intent.getStringExtra("groupDesc");
        groupType = intent.getStringExtra("groupType");
        groupId = intent.getStringExtra("groupId");
        oldLabelList = (List) intent.getSerializableExtra("oldLabelList");
    }

    /**
     * The same endpoint serves both loads. With a non-empty type id the reply is tagged code 2 and
     * only labels are rebuilt; with null or empty it is tagged code 1 for the initial full load.
     * Any exception is printed and no request is sent.
     */
    public final void requestLabelTypes(String type_id) {
        try {
            ApiResponse map = new ApiResponse();
            map.put("currentTime", GlobalUtil.getCurrentTime());
            if (type_id != null && !"".equals(type_id)) {
                map.put("typeId", type_id);
            }
            map.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
            if (type_id != null && !"".equals(type_id)) {
                HttpUtil.sendPostEncode(map.build(),"https://api.example/api/app/group/GroupLabelType", handler, 2,getRequestTag());
            } else {
                HttpUtil.sendPostEncode(map.build(),"https://api.example/api/app/group/GroupLabelType", handler, 1,getRequestTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public final void submitUpdate() {
        try {
            int typeId = -1;
            // Types are still null when the initial load has not yet succeeded, so the form cannot
            // be checked; the load is retried instead of submitting.
            if (types == null) {
                ToastUtil.showToast(R.string.status_netfail);
                requestLabelTypes(null);
                return;
            }
            // The loop does not stop at the first match, so the last flagged type would win; the
            // type grid's click handler keeps exactly one flagged.
            for (int j = 0; j < types.size(); j++) {
                if (types.get(j).isSelect()) {
                    typeId = types.get(j).getType_id();
                }
            }
            ApiResponse param = new ApiResponse();
            if (typeId != -1) {
                param.put("groupTypeId", typeId);
                typeError.setVisibility(View.GONE);
            } else {
                ToastUtil.show(this, "请选择一个类别");
                typeError.setText("请选择一个类别");
                typeError.setVisibility(View.VISIBLE);
                return;
            }
            List<Integer> lists = new ArrayList<>();
            // Collects the ids of all toggled labels; e.g. labels at positions 0 and 2 with ids 5
            // and 9 give [5, 9]. At least one is required.
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).isSelect()) {
                    lists.add(labels.get(i).getLabel_id());
                }
            }
            if (lists.size() != 0) {
                param.put("groupLabelId", lists);
                labelError.setVisibility(View.GONE);
            } else {
                labelError.setText("请正确选择标签");
                labelError.setVisibility(View.VISIBLE);
                return;
            }
            String str = nameEdit.getText().toString().trim();
            // Length is counted in UTF-8 bytes, not characters: an ASCII letter or digit is 1 byte
            // and a common Chinese character 3. So "abc" is 3 bytes, and 10 Chinese characters are
            // exactly 30 bytes, matching the error message.
            int length = str.getBytes("UTF-8").length;
            if (length > 0 && length <= 30) {
                param.put("groupName", str);
                nameError.setVisibility(View.GONE);
            } else {
                nameError.setVisibility(View.VISIBLE);
                // Separates an empty name from one over 30 bytes so each gets its own message.
                if (length == 0) nameError.setText("群名不能为空！");
                else nameError.setText("群名称过长【最多10个汉字或者30个字母、数字】");
                return;
            }
            String intro = introEdit.getText().toString().trim();
            int introLen = intro.getBytes("UTF-8").length;
            // The 240-byte limit equals 80 Chinese characters or 240 ASCII characters; an empty
            // introduction passes.
            if (introLen <= 240) {
                param.put("token", SettingUtil.getUserToken());
                param.put("groupDesc", intro);
                param.put("groupId", groupId);
                param.put("currentTime", GlobalUtil.getCurrentTime());
                // The avatar file is null when no new image was picked; the reply comes back to
                // the handler as code 7.
                HttpUtil.sendFileEncode(param.build(),"https://api.example/api/app/group/updateGroup", avatarFile, handler, 7,getRequestTag());
            } else ToastUtil.showToast("群简介过长【最多80个汉字或者240个字母、数字】");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs typeGrid and labelGrid already bound. A missing "groupLabelType", "groupLabelList" or
     * "groupTypeList" becomes an empty collection, so the grids come out empty rather than
     * failing. A parse failure shows a toast and leaves the grids unchanged.
     */
    public final void handleTypeAndLabelData(String json) {
        Gson gson = new Gson();
        ApiResponse map = new ApiResponse(json);
        if (ApiResponse.SUCCESS_CODE.equals(map.getCode())) {
            Map labelTypeMap = map.get("groupLabelType") == null ? new HashMap<>() : (Map) map.get("groupLabelType");
            List list = (labelTypeMap.get("groupLabelList") == null ? new ArrayList<>() : (List) labelTypeMap.get("groupLabelList"));
            String labelJson = JsonUtils.toJson(list);
            try {
                labels = gson.fromJson(labelJson, new TypeToken<List<GroupLabelEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.status_jsonfail);
                return;
            }
            String typeJson = JsonUtils.toJson(labelTypeMap.get("groupTypeList") == null
                    ? new ArrayList<>() :
                    (List) labelTypeMap.get("groupTypeList"));
            try {
                types = gson.fromJson(typeJson, new TypeToken<List<GroupTypeEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.status_jsonfail);
                return;
            }
            // Preselects the type whose name equals the groupType extra; the match is by name, not
            // id, so no type is selected when no name matches.
            if (types != null) {
                for (GroupTypeEntity entity : types) {
                    if (entity.getType_name().equals(groupType)) {
                        entity.setSelect(true);
                    }
                }
            }

            typeAdapter = new GroupTypeAdapter(this, types);
            typeGrid.setAdapter(typeAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(typeGrid, 3);
            typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Flags only the clicked position and clears every other type, keeping a
                    // single selection. It also requests the labels of the chosen type, which
                    // arrive in handleLabelData and replace the current label choices.
                    for (int j = 0; j < getTypes(GroupInfoEditActivity.this).size(); j++) {
                        if (j == position) {
                            GroupTypeEntity entity = (GroupTypeEntity) getTypes(GroupInfoEditActivity.this).get(j);
                            entity.setSelect(true);
                            dispatchRequestLabelTypes(GroupInfoEditActivity.this,String.valueOf(entity.getType_id()));
                        } else
                            ((GroupTypeEntity) getTypes(GroupInfoEditActivity.this).get(j)).setSelect(false);
                        getTypeAdapter(GroupInfoEditActivity.this).notifyDataSetChanged();
                    }
                }
            });


            // For each old label, every fetched label with the same name is flagged, so duplicate
            // names are all selected; an entry without "lable_name" matches only a label named "".
            for (int i = 0; i < oldLabelList.size(); i++) {
                for (GroupLabelEntity entity : labels) {
                    Map entityMap = (Map) oldLabelList.get(i);
                    String label_name = entityMap.get("lable_name") == null ? "" : entityMap.get("lable_name").toString();
                    if (entity.getLabel_name().equals(label_name)) {
                        entity.setSelect(true);
                    }
                }
            }

            labelAdapter = new LabelAdapter(GroupInfoEditActivity.this, labels);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
            labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Labels toggle independently, so any number can be selected; the position
                    // indexes the current labels list.
                    GroupLabelEntity entity = (GroupLabelEntity) getLabels(GroupInfoEditActivity.this).get(position);
                    entity.setSelect(!entity.isSelect());
                    getLabelAdapter(GroupInfoEditActivity.this).notifyDataSetChanged();
                }
            });

        } else {
            ToastUtil.show(this, map.getMessage());
        }

    }

    /**
     * Rebuilds only the label grid after a type change, leaving types untouched. The new list
     * keeps only the selection flags sent by the server; earlier choices and old labels are not
     * reapplied.
     */
    public final void handleLabelData(String json) {
        Gson gson = new Gson();
        ApiResponse map = new ApiResponse(json);
        if (ApiResponse.SUCCESS_CODE.equals(map.getCode())) {
            Map labelTypeMap = map.get("groupLabelType") == null ? new HashMap<>() : (Map) map.get("groupLabelType");
            List list = (labelTypeMap.get("groupLabelList") == null ? new ArrayList<>() : (List) labelTypeMap.get("groupLabelList"));
            String labelJson = JsonUtils.toJson(list);
            try {
                labels = gson.fromJson(labelJson, new TypeToken<List<GroupLabelEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.status_jsonfail);
                return;
            }
            labelAdapter = new LabelAdapter(GroupInfoEditActivity.this, labels);
            labelGrid.setAdapter(labelAdapter);
            GridViewUtility.setGridViewHeightBasedOnChildren(labelGrid, 3);
            labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupLabelEntity entity = (GroupLabelEntity) getLabels(GroupInfoEditActivity.this).get(position);
                    entity.setSelect(!entity.isSelect());
                    getLabelAdapter(GroupInfoEditActivity.this).notifyDataSetChanged();
                }
            });

        } else {
            ToastUtil.show(this, map.getMessage());
        }

    }

    /**
     * Runs after the app server accepts the update. The IM group gets the trimmed introduction,
     * and it gets a new face URL only when the server returns a non-empty groupPath. A server
     * rejection shows its message and leaves the screen open.
     */
    public final void handleUpdateResponse(String json) {
        ApiResponse map = new ApiResponse(json);
        if (ApiResponse.SUCCESS_CODE.equals(map.getCode())) {
            String groupPath = map.getString("groupPath", "");
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(groupId);
            info.setIntroduction(introEdit.getText().toString().trim());
            if (!TextUtils.isEmpty(groupPath)){
                info.setFaceUrl(groupPath);
            }
            V2TIMManager.getGroupManager().setGroupInfo(info, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    // Both IM callbacks post through the activity's handler, so the toast, file
                    // delete and finish run on that handler's looper.
                    getHandler(GroupInfoEditActivity.this).post(()-> showUpdateSuccess());
                }

                @Override
                public void onError(int code, String desc) {
                    getHandler(GroupInfoEditActivity.this).post(()-> showUpdateFailure());
                }

                // The picked file is deleted only after the IM update succeeds; on failure the
                // file and avatarFile stay set, so saving again resends the same image.
                // RefreshGroupInfoEvent(1) goes to the default EventBus for screens that show the
                // group.
                private void showUpdateSuccess() {
                    ToastUtil.showToast("修改成功");
                    // 删除缓存临时文件
                    if (getAvatarFile(GroupInfoEditActivity.this) != null) getAvatarFile(GroupInfoEditActivity.this).delete();
                    // 通知群资料更新
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshGroupInfoEvent(1));
                    finish();
                }

                private void showUpdateFailure() {
                    ToastUtil.showToast("修改群资料失败，请稍后重试!");
                }
            });
        } else {
            ToastUtil.show(this, map.getMessage());
        }

    }

    /**
     * Routes HTTP replies by message code and passes msg.obj as a JSON string: 1 full load, 2
     * labels for a chosen type, 7 update result, and 0 shows the network-failure toast.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dispatchTypeAndLabelData(GroupInfoEditActivity.this, msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.status_netfail);
                    break;
                case 2:
                    dispatchLabelData(GroupInfoEditActivity.this, msg.obj.toString());
                    break;
                case 7:
                    dispatchUpdateResponse(GroupInfoEditActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The save button is a TextView added to right_layout at runtime. The current avatar loads by
     * prefixing groupHead, a path, with the media host.
     */
    public final void bindViews() {
        TextView titleTv;
        nameError = (TextView) findViewById(R.id.name_tip_tv);
        typeError = (TextView) findViewById(R.id.type_tip_tv);
        labelError = (TextView) findViewById(R.id.label_tip_tv);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        avatarLayout = (LinearLayout) findViewById(R.id.avatar_layout);
        avatarView = (SelectableRoundedImageView) findViewById(R.id.avatar_view);
        introEdit = (EditText) findViewById(R.id.intro_edit);
        titleTv = (TextView) findViewById(R.id.title_tv);
        typeGrid = (GridView) findViewById(R.id.type_grid_view);
        labelGrid = (GridView) findViewById(R.id.label_grid_view);

        titleTv.setText("修改群资料");
        saveLayout = (RelativeLayout) findViewById(R.id.right_layout);
        TextView rightTitle = new TextView(this);
        rightTitle.setTextSize(16);
        rightTitle.setText("保存");
        rightTitle.setTextColor(this.getResources().getColor(R.color.blue_5475F1));
        saveLayout.addView(rightTitle);

        nameEdit.setText(groupName);
        introEdit.setText(groupDesc);
        // Puts the cursor after the prefilled introduction.
        GeneralUtils.setSelectionToEnd(introEdit);

        GlobalUtil.imageLoad(avatarView, "https://media.example" + groupHead);

    }

    /**
     * The gallery and the camera pass request codes 3 and 4, the only two that onActivityResult
     * accepts.
     */
    public final void showPhotoChooser() {
        BottomKeyDialog.Builder builder = new BottomKeyDialog.Builder(this);
        builder.setChooseButtonOnClickListner(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChoocePhoto.chooseImg(GroupInfoEditActivity.this, 3, false);
                dialog.dismiss();
            }
        });
        builder.setTakePhotoButtonOnClickListner(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiRequests.pickCircleImageFromActivity(GroupInfoEditActivity.this, 4);
                dialog.dismiss();
            }
        });
        BottomKeyDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1004 with data is handled; any other result, including a cancel, is
        // ignored without a message.
        if (resultCode != 1004 || data == null)
            return;

        if (requestCode != 3 && requestCode != 4)
            return;

        //选择图片后返回
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
        // Only the first returned image is used. It replaces avatarFile, so the next save uploads
        // it.
        if (images != null && images.isEmpty() == false) {
            String path = images.get(0).path;
            avatarFile = new File(path);
            //预览所选头像
            GlobalUtil.imageLoad(avatarView,"file://" + avatarFile.getAbsolutePath(),false,false);
        } else {
            ToastUtil.showToast("图片选择失败!");
        }
    }

    @Override
    public void onClick(View v) {
        // setListener registers both views with this listener.
        switch (v.getId()) {
            case R.id.right_layout:
                submitUpdate();
                break;
            case R.id.avatar_layout:
                showPhotoChooser();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On grant the camera opens with request code 4, so its result goes through the same
            // path as the chooser. On denial a dialog offers the app settings.
            case 222:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakePhoto.takeCamera(this,4);
                } else {
                    String msg = this.getResources().getString(R.string.no_permission_camera);
                    showPermissionDialog(msg);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose settings or
     * cancel.
     */
    public final void showPermissionDialog(String msg) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setIsCancelable(false)
                .setMessage(msg)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(GroupInfoEditActivity.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public final void setListener() {

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the name error as soon as the text changes, before the next save check.
                getNameError(GroupInfoEditActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        saveLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);

    }

    /**
     * Static accessors let the anonymous listeners, callbacks and handler read the activity's
     * current fields, not copies taken at creation.
     */
    public static Handler getHandler(GroupInfoEditActivity activity) {
        return activity.handler;
    }
    public static LabelAdapter getLabelAdapter(GroupInfoEditActivity activity) {
        return activity.labelAdapter;
    }
    public static List getLabels(GroupInfoEditActivity activity) {
        return activity.labels;
    }
    public static TextView getNameError(GroupInfoEditActivity activity) {
        return activity.nameError;
    }
    public static GroupTypeAdapter getTypeAdapter(GroupInfoEditActivity activity) {
        return activity.typeAdapter;
    }
    public static List getTypes(GroupInfoEditActivity activity) {
        return activity.types;
    }
    public static File getAvatarFile(GroupInfoEditActivity activity) {
        return activity.avatarFile;
    }

    /**
     * The handler and grid listeners call the activity's methods through these dispatchers.
     */
    public static void dispatchRequestLabelTypes(GroupInfoEditActivity activity, String type_id) {
        activity.requestLabelTypes(type_id);
    }
    public static void dispatchTypeAndLabelData(GroupInfoEditActivity activity, String json) {
        activity.handleTypeAndLabelData(json);
    }
    public static void dispatchLabelData(GroupInfoEditActivity activity, String json) {
        activity.handleLabelData(json);
    }
    public static void dispatchUpdateResponse(GroupInfoEditActivity activity, String json) {
        activity.handleUpdateResponse(json);
    }

}
