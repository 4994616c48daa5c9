/*
 * Shows a full-screen, swipeable preview of a list of images that opens at a given index, with a
 * row of dot indicators that follows the selected page. Construction inflates the layout, builds
 * one dot per image and then attaches the pager adapter. show puts the host Activity into
 * full-screen and dismissing undoes it, so the context is cast to Activity. Tapping a photo closes
 * the preview; when downloading is enabled, a button saves the current image under a name derived
 * from its URL and skips the download if that file already exists.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.ViewPagerFixed;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.ImagePreviewPageAdapter;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 图片预览popupwindow
 */

public class ImagePreviewPopupWindow extends PopupWindow {
    public LinearLayout ll_point;
    private ArrayList<ImageItem> mImageItems;
    private int mCurrentPosition;
    private ViewPagerFixed mViewPager;
    private Context mContext;
    public ImagePreviewPageAdapter mAdapter;
    /**
     * One indicator per image, indexed the same way as the pager pages.
     */
    private ImageView[] pointArr;
    private boolean isCanDownload;
    private View contentView;

    public ImagePreviewPopupWindow(Context context) {
        this(context, new ArrayList<ImageItem>(), 0);
    }

    public ImagePreviewPopupWindow(Context context, ArrayList<ImageItem> imageItems, int currentPosition) {
        this(context, imageItems, currentPosition, false);
    }

    public ImagePreviewPopupWindow(Context context, ArrayList<ImageItem> imageItems, int currentPosition, boolean isCanDownload) {
        super(context);
        // A null context returns before any field or view is set up, leaving the popup with no
        // content.
        if (context == null) {
            return;
        }
        this.mContext = context;
        this.mImageItems = imageItems;
        this.mCurrentPosition = currentPosition;
        this.isCanDownload = isCanDownload;

        init();

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(2131492973, null);
        initView(contentView);
        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(2131821341);
        setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // Turning clipping off lets the window extend past the screen bounds, matching the
        // full-screen mode that show applies.
        setClippingEnabled(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.cancelFullScreen((Activity) mContext);
            }
        });

        setAdapter();
    }

    private void initView(View view) {
        mViewPager = view.findViewById(R.id.viewpager);
        ll_point = view.findViewById(R.id.ll_point);
        mViewPager.setPageMargin(20);
        // Dots are appended to ll_point, so a rebuild must clear it first, as setImageItems does.
        pointArr = new ImageView[mImageItems.size()];
        for (int i = 0; i < mImageItems.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
            pointArr[i] = imageView;
            if (i == 0) {
                pointArr[i].setBackgroundResource(2131558422);
            } else {
                pointArr[i].setBackgroundResource(2131558423);
            }
            // Each dot is added with 10x10 px params and 10 px margins on each side, so
            // neighbouring dots sit 20 px apart; these params replace the 5x5 ones set above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            ll_point.addView(imageView, layoutParams);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot of the newly selected page.
                setImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (isCanDownload && mImageItems != null && !mImageItems.isEmpty()) {
            final ImageView iv_download = view.findViewById(R.id.iv_download_img);
            iv_download.setVisibility(View.VISIBLE);
            iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name is the disk hash of the big-image URL plus .jpg, so the same
                    // URL maps to the same file and a repeat tap only reports the existing path.
                    String url = mImageItems.get(mViewPager.getCurrentItem()).bigUrl;
                    String key = FileUtil.hashKeyForDisk(url);
                    String path = GlobalUtil.PICTURE_DOWNLOAD_PATH;
                    String fileName = path + key + ".jpg";
                    // The folder is created before the existence check and the download.
                    FileUtil.existsMkdirs(path);
                    if (new File(fileName).exists()) {
                        LogUtil.e("大图片存在了");
                        ToastUtil.showToast("图片已保存:" + fileName);
                    } else {
                        HttpUtil.downLoadFile(url, fileName, new MyFileCallBack() {
                            @Override
                            public void onResponse(File response, int id) {
                                ToastUtil.showToast("图片已保存:" + response.getAbsolutePath());
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToast("图片保存失败");
                            }
                        });
                    }
                }
            });
        }
    }

    private void setAdapter() {
        mAdapter = new ImagePreviewPageAdapter(mContext, mImageItems);
        mAdapter.setOnPhotoTapListener(new ImagePreviewPageAdapter.PhotoTapListener() {
            @Override
            public void OnPhotoTapListener(View view, float x, float y) {
                dismiss();
            }
        });
        mViewPager.setAdapter(mAdapter);
        // Jumps straight to the start index without animation.
        mViewPager.setCurrentItem(mCurrentPosition, false);
    }

    private void setImageBackground(int index) {
        // Only the dot at index gets the selected background; an index past the end leaves every
        // dot unselected.
        for (int i = 0; i < pointArr.length; i++) {
            if (i == index) {
                pointArr[i].setBackgroundResource(2131558422);
            } else {
                pointArr[i].setBackgroundResource(2131558423);
            }
        }
    }

    public void setImageItems(ArrayList<ImageItem> imageItems) {
        // When a list already existed, the dots, the page listener and the adapter are rebuilt for
        // the new list; otherwise only the field changes.
        if (mImageItems != null) {
            mImageItems = imageItems;
            ll_point.removeAllViews();
            mViewPager.clearOnPageChangeListeners();
            initView(this.contentView);
            setAdapter();
        } else {
            mImageItems = imageItems;
        }
    }

    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Full-screen is applied after the window is shown; the dismiss listener reverses it.
        ScreenUtils.setFullScreen((Activity) mContext);
    }

    public void setCanDownload(boolean canDownload) {
        // Read only in initView, so it affects the button only when set before the views are built
        // or before setImageItems rebuilds them.
        isCanDownload = canDownload;
    }
}
