/*
 * Shows the user's own avatar full screen in a zoomable image view, with buttons to close, change
 * the portrait, open the pendant shop and save the picture. The constructor rewrites the given URL
 * once, and both the initial image load and the later download use that rewritten URL. Saving
 * needs storage permission and a loaded drawable before a file download starts, and a finished
 * download is passed to GeneralUtils.updateMedia.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.personalCenter.activity.PortraitPendantShopActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;

import java.io.File;

import okhttp3.Call;

import listener.ItemClickListener;

import uk.co.senab.photoview.PhotoView;

public class LookMyBigPicPopupWind extends BasePopupWind implements View.OnClickListener{

    private ViewHolder holder;
    /**
     * The URL with each "/big/" segment replaced by "/base/", e.g. ".../big/a.jpg" becomes
     * ".../base/a.jpg"; a URL without that segment is kept as is.
     */
    private final String completeHeadPic;
    private ItemClickListener clickListener;

    public LookMyBigPicPopupWind(Context context,String headPic) {
        super(context);
        // Assigned before init() runs, so anything init triggers already sees the rewritten URL.
        this.completeHeadPic = headPic.replace("/big/","/base/");
        init();
    }

    @Override
    public int inflateView() {
        return R.layout.popup_look_my_big_pic;
    }

    @Override
    public void initView(View view) {
        holder = new ViewHolder(view);
        int screenWidth = ScreenUtils.getScreenWidth(); //高度写的和屏幕宽度一样，最终显示范围：正方形
        LayoutUtils.setLayoutHeight(holder.iv_head_pic,screenWidth);
        // Both action buttons get two thirds of the screen width, e.g. 720 px on a 1080 px wide
        // screen.
        int width = screenWidth * 2 / 3;
        LayoutUtils.setLayoutWidth(holder.tv_exchange_pendant,width);
        LayoutUtils.setLayoutWidth(holder.tv_exchange_portrait,width);
    }

    @Override
    public void setListener() {
        holder.iv_close.setOnClickListener(this);
        holder.tv_exchange_pendant.setOnClickListener(this);
        holder.tv_exchange_portrait.setOnClickListener(this);
        holder.iv_save_pic.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // With clipping off and both sizes MATCH_PARENT, the window can cover the whole screen,
        // including the status bar area.
        setClippingEnabled(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.FadeInOutAnimStyle);
        GlobalUtil.imageLoad(holder.iv_head_pic, completeHeadPic);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_save_pic:
                // The helper's return value is treated as permission already granted, in which
                // case the save runs at once; otherwise the callback either saves or shows a
                // permission dialog.
                boolean readFlag = GeneralUtils.applyExternalStoragePower(context, "需要授权存储空间权限，以存放下载的图片。", new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        savePic();
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(context,"需要授权存储空间权限，以存放下载的图片。");
                    }
                });
                if(readFlag) savePic();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_exchange_portrait:
                dismiss();
                // The popup closes before the listener is told, and a fixed position 0 is passed.
                if(clickListener != null) clickListener.onClick(0);
                break;
            case R.id.tv_exchange_pendant:
                dismiss();
                PortraitPendantShopActivity.start(context);
                break;
        }
    }

    /**
     * 下载图片
     */
    private void savePic() {
        // A null drawable means the avatar never loaded, so no download starts and only a failure
        // toast is shown.
        if (holder.iv_head_pic.getDrawable() == null) {
            ToastUtil.showToast("图片加载失败!");
            return;
        }
        // The current time is part of the file name, so saves made at different times get separate
        // files.
        File file = new File(GlobalUtil.PICTURE_DOWNLOAD_PATH,"Acme头像_" + GlobalUtil.getCurrentTime() + ".jpg");
        // The image is fetched again from the rewritten URL rather than written out from the
        // displayed drawable.
        HttpUtil.downLoadFile(completeHeadPic, file.getAbsolutePath(), new MyFileCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                ToastUtil.showToast("头像保存失败!");
            }

            @Override
            public void onResponse(File response, int id) {
                super.onResponse(response, id);
                ToastUtil.showToast("头像已成功保存到本地!");
                // Uses the file built above, whose path was handed to the download.
                GeneralUtils.updateMedia(file);
            }
        });
    }

    /**
     * Without a listener, the portrait-change tap only dismisses the popup.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ViewHolder{
        public View rootView,v_state;
        public ImageView iv_save_pic,iv_close;
        public PhotoView iv_head_pic;
        public TextView tv_exchange_portrait,tv_exchange_pendant;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            this.v_state = (View) rootView.findViewById(R.id.v_state);
            this.iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
            this.iv_head_pic = (PhotoView) rootView.findViewById(R.id.iv_head_pic);
            this.tv_exchange_portrait = (TextView) rootView.findViewById(R.id.tv_exchange_portrait);
            this.tv_exchange_pendant = (TextView) rootView.findViewById(R.id.tv_exchange_pendant);
            this.iv_save_pic = (ImageView) rootView.findViewById(R.id.iv_save_pic);
        }
    }

}
