/*
 * Shows the award certificate for one dubbing work and lets the user save it as a JPEG.
 * fetchWinnerInfo posts the token, current time and dubId, and the reply comes back through
 * handler. The handler passes the JSON to handleWinnerResponse, which fills the certificate view
 * or shows a no-prize, login or error state. A PageLoadingView created in initView covers the
 * content until hideLoading removes it and clears the field. competitionName and prizeName from
 * the reply are kept in fields because saveAwardImage builds the file name from them.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.BitmapUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.ElectronicCertificateView;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;

import api.ApiResponse;

/**
 * 比赛作品-奖状详情
 *
 */
public class CompetitionWorkAwardDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public ElectronicCertificateView certificateView;
    public FrameLayout container;
    public TextView saveButton;
    public String dubId;
    public String competitionName;
    public String prizeName;
    /**
     * Returns silently on a null context. dubId travels as the "dubId" extra, which initData reads
     * back.
     */
    public static void start(Context context,String dubId){
        if(context==null)return;
        Intent intent = new Intent(context,CompetitionWorkAwardDetailActivity.class);
        intent.putExtra("dubId",dubId);
        context.startActivity(intent);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListener();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        dubId = intent.getStringExtra("dubId");
    }

    @Override
    public void loadContent() {
        fetchWinnerInfo();
    }

    @Override
    public void initView() {
        certificateView = findViewById(R.id.certificateView);
        container = findViewById(R.id.fl_content);
        saveButton = findViewById(R.id.tv_save);
        // The loading view is created and started here, before any request, and sits inside
        // fl_content until hideLoading runs or the no-prize message replaces its spinner.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        container.addView(loadingView);
        TextView pageTitle = findViewById(R.id.tv_bar_title);
        pageTitle.setText("奖状详情");
        // Sets the certificate height to the screen width minus 38dp. For example, a 1080px screen
        // at density 3 gives 1080 - 114 = 966px.
        int width = ScreenUtils.getScreenWidth()-DensityUtil.dip2px(this,38);
        LayoutUtils.setLayoutHeight(certificateView, width);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_competition_work_award_detail;
    }

    /**
     * Dispatches on msg.what. 0 shows a generic error toast, 1 carries the response JSON in
     * msg.obj, and -1 lets NetRequestFailManager update the loading view using msg.arg1.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.msg_error);
                    break;
                case 1:
                    String json = msg.obj.toString();
                    handleWinnerResponse(json);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
            }
        }
    };

    /**
     * On success, an empty prizeAwarded is read as "no award". Saving is then disabled, and the
     * loading view is kept on screen as the no-content message instead of being hidden. Otherwise
     * the four values fill the certificate and the cover is removed.
     */
    public final void handleWinnerResponse(String json) {
        ApiResponse response = new ApiResponse(json);
        if(ApiResponse.SUCCESS.equals(response.getCode())){
            String userName = (String) response.get("userName","");
            competitionName = (String) response.get("competitionName","");
            String sponsor = (String) response.get("sponsor","");
            prizeName = (String) response.get("prizeAwarded","");
            if(TextUtils.isEmpty(prizeName)){
                saveButton.setEnabled(false);
                if(loadingView!=null)loadingView.showNoContentView(true,-1,"很遗憾，未获奖!");
            }else {
                certificateView.setDefaultData2(userName,competitionName,prizeName,sponsor);
                hideLoading();
            }
        }else if(ApiResponse.NEED_LOGIN.equals(response.getCode())){
            // NEED_LOGIN shows the login popup anchored on the save button and removes the loading
            // cover.
            new LoginPopupWindow(this).show(saveButton);
            hideLoading();
        }else {
            ToastUtil.showLongToast(response.getMessage());
            hideLoading();
        }
    }

    public final void fetchWinnerInfo() {
        // Exceptions while building the params or sending the request are caught and printed. In
        // that case no message reaches handler.
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("dubId", dubId);
            String params = response.buildParams();

            HttpUtil.sendPostEncode(params,"https://api.dubbing.example/api/app/competition/dub/getWinnerInfo",handler,1,true,getRequestTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save:
                requestStoragePermission();
                break;
        }
    }

    public final void requestStoragePermission() {
        // When the helper returns true, the image is saved at once. Otherwise saving waits for
        // onGranted, and a denial shows the permission dialog with the same reason text.
        boolean hasPermission = GeneralUtils.applyExternalStoragePower(this, "需要授权存储空间权限，以存放下载的奖状。", new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                saveAwardImage();
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(CompetitionWorkAwardDetailActivity.this, "需要授权存储空间权限，以存放下载的奖状。");
            }
        });
        if(hasPermission){
            saveAwardImage();
        }
    }

    public final void saveAwardImage() {
        File fileDir = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE);
        // Creates the download directory if it is missing, before the file is written.
        if (!fileDir.exists()) fileDir.mkdirs();
        // The file name is competitionName_prizeName.jpg; for example, "Spring Cup" and "First
        // Prize" give "Spring Cup_First Prize.jpg". An existing non-empty file with that name
        // counts as already saved, and nothing is redrawn.
        File awardFile = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, competitionName+"_"+prizeName+".jpg");
        if (awardFile.exists()&&awardFile.length()>0){
            ToastUtil.showLongToast("该奖状已保存,路径:"+awardFile.getAbsolutePath());
            return;
        }
        // Captures certificateView as it is currently drawn, so the certificate data must already
        // have been set by handleWinnerResponse.
        Bitmap certificateBitmap = BitmapUtil.getViewBitmap(certificateView);
        boolean isSaved = BitmapUtil.savePictureByBitmap(certificateBitmap, awardFile);
        if (isSaved) {
            ToastUtil.showLongToast("奖状已保存到相册，路径:"+awardFile.getAbsolutePath());
            GeneralUtils.updateMedia(awardFile);
        } else ToastUtil.showToast("奖状保存失败，稍后请重试!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also stops the loading animation if the page is destroyed while the request is still
        // pending.
        hideLoading();
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading() {
        // Setting loadingView to null makes later calls do nothing. This is why onDestroy can call
        // this after the view has already been removed.
        if(loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    public PageLoadingView loadingView;
    /**
     * Depends on initView having created loadingView. The reload listener sends the same
     * winner-info request again.
     */
    public final void setListener() {
        saveButton.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(() -> fetchWinnerInfo());
    }
}
