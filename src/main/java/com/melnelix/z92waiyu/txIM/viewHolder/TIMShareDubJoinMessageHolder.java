/*
 * Renders a chat message that invites others to join an unfinished co-dubbing work, and sends a
 * tap to the right screen. bindView fills the shared card layout with a background chosen by
 * sender, a title, a cover and a caption that can mark a missing role. onItemClick opens the
 * work's detail page, fetches subtitles through getData, or shows a plain video preview. Both
 * preview paths call sendRequestForDub when the bottom button is pressed. Its reply comes back
 * through the handler field, which opens either the dubbing screen through readyToDub, possibly
 * after a microphone permission request, or the detail page.
 */
package com.melnelix.z92waiyu.txIM.viewHolder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cheung.aescheck.Check;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.UserDubCombinDetailActivity;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.show.model.PreviewUserInfo;
import com.melnelix.z92waiyu.txIM.message.TIMShareDubJoinMessageBean;
import com.melnelix.z92waiyu.utils.AESUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.utils.okhttp.callback.StringCallback;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.VideoPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import api.ApiResponse;

/**
 * 合配
 */
public class TIMShareDubJoinMessageHolder extends BaseTIMMessageHolder<TIMShareDubJoinMessageBean> {
    /**
     * Message code that tags the selectDubJoinInfo reply so handleMessage can pick it out; the
     * error posts in getData use code 0, which the handler's switch has no case for.
     */
    private static final int SELECT_DUB_JOIN_INFO = 1;

    public TIMShareDubJoinMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        // The same layout resource is returned by TIMShareDubViewHolder and
        // TIMShareDynamicMessageHolder, which is why the nested ViewHolder below can be reused by
        // them.
        return 2131493573;
    }

    @Override
    public void bindView(TIMShareDubJoinMessageBean message, int position) {
        // A fresh ViewHolder is built on every bind, so the view lookups and the width adjustment
        // run each time.
        ViewHolder holder = new ViewHolder(itemView);
        // Sent and received messages get different background pairs for the outer frame and the
        // inner content block.
        if (message.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(2131231035);
            holder.ll_content_bg.setBackgroundResource(2131231029);
        } else {
            holder.fl_message_bg.setBackgroundResource(2131231041);
            holder.ll_content_bg.setBackgroundResource(2131231016);
        }

        // "0" appends 缺女 and any other non-empty value appends 缺男; for example name "Frozen" with
        // ruleSex "0" shows "Frozen（缺女）", while a null or empty ruleSex shows the bare name.
        String ruleSex = message.getRuleSex();
        if (!TextUtils.isEmpty(ruleSex)) {
            if ("0".equals(ruleSex)) {
                holder.tv_content.setText(String.format("%s（缺女）", message.getVideoName()));
            } else {
                holder.tv_content.setText(String.format("%s（缺男）", message.getVideoName()));
            }
        } else {
            holder.tv_content.setText(message.getVideoName());
        }
        // The cover path from the message is relative and is joined directly onto the fixed media
        // base URL, with no separator added.
        GlobalUtil.imageLoad(holder.iv_photo, "https://media.dubbing.example" + message.getCoverPath());
        holder.tv_title.setText(String.format("%s的待合配作品", message.getUserName()));
        holder.iv_type.setImageResource(2131558534);
    }


    @Override
    public void onItemClick(View itemView, TIMShareDubJoinMessageBean message) {
        // The decision order is: the viewer's own work or an existing join record opens the detail
        // page, an infoId fetches subtitles first, and otherwise a preview without subtitles opens
        // at once.
        String userId = SettingUtil.getUserId();
        // An empty user id (not signed in) never matches, so such users take the branch for works
        // created by others.
        if (!TextUtils.isEmpty(userId) && userId.equals(message.getUserId())) { // 自己创建的 跳转到详情
            UserDubCombinDetailActivity.start(itemView.getContext(), message.getSponsorId(), false);
        } else { // 别人创建的
            if (!TextUtils.isEmpty(message.getJoinId())) { // 已有参与记录
                UserDubCombinDetailActivity.start(itemView.getContext(), message.getSponsorId(), false);
            } else { // 没有参与记录
                // infoId is the key for the subtitle lookup; getData shows the preview only after
                // the request answers.
                if (!TextUtils.isEmpty(message.getInfoId())) { // 有字幕信息
                    getData(itemView, message);
                } else { // 无字幕信息
                    String videoFilePath = message.getVideoFilePath();
                    String videoName = message.getVideoName();
                    // Only this branch passes the sponsor's profile to the preview;
                    // showDubbingPreview builds the view without it.
                    PreviewUserInfo userInfo = new PreviewUserInfo(
                            message.getUserId(), message.getHeadPicture(), message.getUserName(),
                            message.getLevelIcon(), message.getSignature(), message.getRemark());
                    VideoPreviewView videoPreviewView = new VideoPreviewView(itemView.getContext(), videoFilePath, videoName, userInfo);
                    // The join button is shown without checking joinId because the enclosing
                    // branch already found it empty.
                    videoPreviewView.setBtnViewVisibility(View.VISIBLE);
                    videoPreviewView.setListener(new VideoPreviewView.OnBottomItemClickListener() {
                        @Override
                        public void onClick() {
                            sendRequestForDub(message.getSponsorId(), message.getVideoId());
                        }
                    });
                    // initPlayView runs before startPreview, as it also does in
                    // showDubbingPreview.
                    videoPreviewView.initPlayView();
                    videoPreviewView.startPreview(itemView);
                }
            }
        }
    }

    /**
     * Long press is left empty here, while the other share holders hand it to TIMSendMessageUtils.
     */
    @Override
    public void onItemLongClick(View itemView, TIMShareDubJoinMessageBean message) {
    }


    /**
     * Holds the card's views by id; TIMShareDynamicMessageHolder builds this class too because it
     * uses the same layout.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_content;
        public SelectableRoundedImageView iv_photo;
        public ImageView iv_type;
        public TextView tv_title;
        public FrameLayout fl_message_bg;
        public FrameLayout fl_photo;
        public LinearLayout ll_content_bg;
        public ImageView iv_play;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_content = rootView.findViewById(R.id.tv_content);
            this.iv_photo = rootView.findViewById(R.id.iv_photo);
            this.iv_type = rootView.findViewById(R.id.iv_type);
            this.tv_title = rootView.findViewById(R.id.tv_title);
            this.fl_message_bg = rootView.findViewById(R.id.fl_message_bg);
            this.fl_photo = rootView.findViewById(R.id.fl_photo);
            this.ll_content_bg = rootView.findViewById(R.id.ll_content_bg);
            this.iv_play = rootView.findViewById(R.id.iv_play);
            // Scales the message frame's width by the factor 0.7 through LayoutUtils each time a
            // holder is built.
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }
    }

    /****************************************** 此条不是自己创建的  start******************************************/

    /**
     * 获取字幕信息
     */
    private void getData(View view, TIMShareDubJoinMessageBean message) {
        // Without a token the method returns silently, so the tap shows nothing at all.
        String userToken = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }
        try {
            // The JSON body is sent twice: AES-encoded under the form field "json", and as input,
            // with the key from Check, to the MD5 signature in the field "sign". Both are computed
            // from the same plaintext string.
            ApiResponse params = new ApiResponse();
            params.put("token", userToken);
            params.put("infoId", message.getInfoId());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            String json = params.toJsonString();
            OkHttpUtils.post().url("https://api.dubbing.example/api/app/vshow/v2/selectSubTitlesByInfoId")
                    .addParams("json", AESUtil.aesEncode(json))
                    .addParams("sign", MD5Util.getSign(json, Check.getKey()))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    // Failures are logged and posted to the handler with code 0 and an error
                    // string as the payload.
                    LogUtil.i("onFailure:msg=" + e.getMessage());
                    if (handler != null) {
                        Message msg = Message.obtain(handler, 0, " error=" + e.getMessage());
                        if (msg != null) {
                            msg.sendToTarget();
                        }
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.i(response);
                    ApiResponse baseResultBean = new ApiResponse(response);
                    if (ApiResponse.SUCCESS_CODE.equals(baseResultBean.getCode())) {
                        List<Map<String, Object>> dataList = baseResultBean.getDataList();
                        // An empty or missing subtitle list still opens the preview, just without
                        // subtitles.
                        if (dataList == null || dataList.isEmpty()) {
                            if (message != null) {
                                showDubbingPreview(view, message, null);
                            }
                            return;
                        }
                        // Serialising the generic maps back to JSON and parsing them with a
                        // TypeToken converts each map to a DubEntity by field name.
                        Gson gson = new Gson();
                        String json = gson.toJson(dataList);
                        TypeToken<List<DubEntity>> token = new TypeToken<List<DubEntity>>() {
                        };
                        List<DubEntity> dubList = gson.fromJson(json, token.getType());
                        if (message != null) {
                            showDubbingPreview(view, message, dubList);
                        }
                    } else if (ApiResponse.ERROR_CODE.equals(baseResultBean.getCode())) {
                        // ERROR_CODE and every other non-success code each show their own toast,
                        // and no preview opens.
                        ToastUtil.showToast(2131756232);
                    } else {
                        ToastUtil.showToast(2131755510);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or encoding the request are only printed; the tap then has no
            // visible effect.
            e.printStackTrace();
        }
    }

    /**
     * 预览界面
     */
    private void showDubbingPreview(View view, TIMShareDubJoinMessageBean message, List<DubEntity> dataList) {
        // A null view leaves nothing to anchor the preview on, so the call is dropped.
        if (view == null) {
            return;
        }
        String videoFilePath = message.getVideoFilePath();
        String videoName = message.getVideoName();
        VideoPreviewView videoPreviewView = new VideoPreviewView(view.getContext(), videoFilePath, videoName);
        // The join button appears only when there is no join record; on the getData path joinId
        // was already empty, so it shows there.
        if (TextUtils.isEmpty(message.getJoinId())) {
            videoPreviewView.setBtnViewVisibility(View.VISIBLE);
        } else {
            videoPreviewView.setBtnViewVisibility(View.GONE);
        }
        videoPreviewView.initPlayView();
        videoPreviewView.setListener(new VideoPreviewView.OnBottomItemClickListener() {
            @Override
            public void onClick() {
                sendRequestForDub(message.getSponsorId(), message.getVideoId());
            }
        });
        // Each DubEntity becomes one DiySubTitle from its begin time, end time and text, keeping
        // the server's order.
        if (dataList != null) {
            List<DiySubTitle> subTitles = new ArrayList<>();
            for (DubEntity dubEntity : dataList) {
                DiySubTitle subTitle = new DiySubTitle(dubEntity.getBeginTime(), dubEntity.getEndTime(), dubEntity.getSubTitleContent());
                subTitles.add(subTitle);
            }
            videoPreviewView.startPreview(view, subTitles);
        } else {
            videoPreviewView.startPreview(view);
        }
    }

    /**
     * 发起合配的请求
     */
    private void sendRequestForDub(String sponsorId, String videoId) {
        // No token means no request and no feedback to the user.
        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", token);
            params.put("sponsorId", sponsorId);
            params.put("currentTime", GlobalUtil.getCurrentTime());
            // Asks for the first page of 8 rows; the handler checks only whether the list is
            // empty, not how many rows it has.
            params.putInt("pageno", 1);
            params.putInt("pagerows", 8);
            // The reply is delivered to the handler with code SELECT_DUB_JOIN_INFO; the handler
            // reads param1 as the sponsor id and param2 as the video id, the order they are passed
            // in here.
            HttpUtil.sendPostEncodeForParams(params.toJsonString(), "https://api.dubbing.example/api/app/vshowJoin/selectDubJoinInfo", handler, SELECT_DUB_JOIN_INFO, sponsorId, videoId, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入配音界面, 合配
     */
    private void readyToDub(Context context, String sponsorId, String videoId) {
        // Opens DubActivity with dubType 3 plus video and sponsor ids, built the same way whether
        // the permission was already granted or is granted after the request.
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            Bundle bundle = new Bundle();
            bundle.putString("videoId", videoId);
            bundle.putString("sponsorId", sponsorId);
            bundle.putInt("dubType", 3);
            Intent intent = DubActivity.createIntent(context, bundle);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the
            // handler passes MyApplication.getContext().
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoId", videoId);
                    bundle.putString("sponsorId", sponsorId);
                    bundle.putInt("dubType", 3);
                    Intent intent = DubActivity.createIntent(context, bundle);
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }

                @Override
                public void onDenied() {
                    // On denial a dialog explains the reason and offers to open the system
                    // settings.
                    showDialog(GeneralUtils.getString(2131755920));
                }
            }).request();
        }
    }

    /**
     * The dialog is shown on the top activity because it needs an activity window; if there is
     * none, nothing is shown.
     */
    private void showDialog(String msg) {
        Activity topActivity = MyApplication.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        // The dialog cannot be cancelled, so the user must pick 去设置, which opens the app settings
        // and then dismisses, or 取消, which only dismisses.
        DoubleChoiceDialog dialog = new DoubleChoiceDialog.Builder(topActivity)
                .setIsCancelable(false)
                .setMessage(msg)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(topActivity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();

    }

    /**
     * 使用handler获取并解析合配信息
     */
    private Handler handler = new Handler() {
        // Handles the selectDubJoinInfo reply on the main thread; only code SELECT_DUB_JOIN_INFO
        // has a case, so other codes reach no branch.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SELECT_DUB_JOIN_INFO:
                    // msg.obj carries the raw response text, which ApiResponse parses to get the
                    // code and data list.
                    String result = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(result);

                    if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
                        if (msg.getData() != null) {
                            String createUserId = msg.getData().getString("param1", "");
                            List<Map<String, Object>> dataList = apiResponse.getDataList();
                            // An empty list sends the user to the dubbing screen, while any
                            // entries open the detail page for the same sponsor id.
                            if (dataList == null || dataList.isEmpty()) {
                                String videoId = msg.getData().getString("param2", "");
                                readyToDub(MyApplication.getContext(), createUserId, videoId);
                            } else {
                                UserDubCombinDetailActivity.start(MyApplication.getContext(), createUserId, false);
                            }
                        }
                    } else {
                        // Any non-success code shows this toast and does not start either screen.
                        ToastUtil.showToast("进入合配失败!");
                    }
                    break;
            }
        }
    };

    /****************************************** 此条不是自己创建的 end ******************************************/

}
