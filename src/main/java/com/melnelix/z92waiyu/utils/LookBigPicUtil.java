/*
 * Shows an image full screen in a PopupWindow that can be zoomed and is closed by a tap,
 * optionally with a button that saves the image to disk. The loading path depends on
 * placeDrawable. With none, the image loader displays the url and retries a /big/ variant of a
 * /base/ url on failure. A placeholder more than five times taller than wide triggers a background
 * download of the full bitmap. Any other placeholder is shown with a progress bar while the loader
 * works. Full screen is switched on before the popup opens and off when it is dismissed.
 */
package com.melnelix.z92waiyu.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;

import java.io.File;

import okhttp3.Call;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LookBigPicUtil {

    /**
     * Full screen is toggled around the popup only when mContext is an Activity. The view only
     * supplies the window the popup attaches to, since it is shown at 0,0 with no gravity.
     */
    @SuppressLint("WrongConstant")
    public static void LookBigPic(final Context mContext, String url, View view, Drawable placeDrawable, boolean isShowSaveButton) {
        //设置全屏
        if (mContext instanceof Activity) {
            ScreenUtils.setFullScreen((Activity) mContext);
        }
        PopupWindow mPopupWindow;
        //获取屏幕尺寸
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Returns before anything is shown when no window manager is available.
        if (wm == null) return;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;


        View inflate = LayoutInflater.from(mContext).inflate(R.layout.popview_show_img, null);
        //弹出窗体
        mPopupWindow = new PopupWindow(inflate, screenWidth, screenHeight);
        mPopupWindow.setClippingEnabled(false);
        //设置显示窗口大小
        mPopupWindow.setWindowLayoutMode(screenWidth, screenHeight);

        PhotoView photoView = inflate.findViewById(R.id.photo_view);
        ImageView imageButton = inflate.findViewById(R.id.img_save);
        if (isShowSaveButton) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name is a hash of the url plus .jpg, so the same url always maps to
                    // the same file. A second save finds that file and only shows its path.
                    String fileName = FileUtil.hashKeyForDisk(url);
                    String picPath = GlobalUtil.PICTURE_DOWNLOAD_PATH;
                    String picPathCurr = picPath + fileName + ".jpg";
                    // The folder is created before the download so the target path can be written.
                    FileUtil.existsMkdirs(picPath);

                    //判断图片是否存在
                    File file = new File(picPathCurr);
                    if (file.exists()) {
                        LogUtil.i("大图片存在了");
                        ToastUtil.showToast("图片已保存:" + picPathCurr);
                    } else {
                        //网络加载
                        HttpUtil.downLoadFile(url, picPathCurr, new MyFileCallBack() {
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
        } else {
            imageButton.setVisibility(View.GONE);
        }

        // Allows zooming in up to nine times.
        photoView.setMaximumScale(9f);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Any tap on the photo closes the viewer.
                mPopupWindow.dismiss();
            }
        });
        //不消费点击事件

        photoView.setClickable(false);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        ProgressBar progressBar = inflate.findViewById(R.id.build_progress);
        // With no placeholder, the loader's default options apply and the progress bar is never
        // shown.
        if (placeDrawable == null) {
            ImageLoader.getInstance().displayImage(url, photoView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    //加载失败时改用 /big/ 路径的图片
                    if (imageUri.contains("/base/")) {
                        String bigUri = imageUri.replace("/base/", "/big/");
                        GlobalUtil.imageLoad((PhotoView) view, bigUri);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        } else if (placeDrawable.getMinimumHeight() > placeDrawable.getMinimumWidth() * 5) {
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                public void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                public Bitmap doInBackground(String... params) {
                    // Runs off the main thread; the bitmap is applied to the view in onPostExecute
                    // on the main thread.
                    return GlobalUtil.getHttpBitmap(params[0]);
                }

                @Override
                public void onPostExecute(Bitmap result) {
                    LogUtil.e(result.getWidth() + "");
                    photoView.setImageBitmap(result);
                    progressBar.setVisibility(View.GONE);
                    super.onPostExecute(result);
                }
            }.execute(url);
        } else {
            // The placeholder shows while loading. RGB_565 uses 2 bytes per pixel instead of 4 for
            // ARGB_8888, which suits large images. Results are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(placeDrawable)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(url, photoView, options,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            switch (failReason.getType()) {
                                // An IO error gets the same /big/ retry and returns early without
                                // a toast. Every other failure kind shows a message and hides the
                                // progress bar.
                                case IO_ERROR:
                                    //加载失败时改用 /big/ 路径的图片
                                    if (imageUri.contains("/base/")) {
                                        String bigUri = imageUri.replace("/base/", "/big/");
                                        GlobalUtil.imageLoad((PhotoView) view, bigUri);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    return;
                                case DECODING_ERROR:
                                    message = "图片无法显示";
                                    break;
                                case NETWORK_DENIED:
                                    message = "网络有问题，无法下载";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "图片太大无法显示";
                                    break;
                                case UNKNOWN:
                                    message = "未知的错误";
                                    break;
                            }
                            ToastUtil.show(mContext, message);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                            photoView.setImageBitmap(loadedImage);
                        }
                    });
        }
        // The popup takes focus and a background drawable is set, so touches outside it and the
        // back key can close it.
        mPopupWindow.setAnimationStyle(R.style.FadeInPopWin);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setOutsideTouchable(true);
        // 关闭时取消全屏
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭全屏
                if (mContext instanceof Activity) {
                    ScreenUtils.cancelFullScreen((Activity) mContext);
                }

            }
        });

        // Position 0,0 with no gravity places the screen-sized popup over the whole window that
        // holds view.
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

    }

}
