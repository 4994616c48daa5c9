/*
 * Pager adapter that builds one zoomable image page per ImageItem, with a loading spinner and an
 * optional save button. instantiateItem inflates the page, wires saving and taps, adds it to the
 * container and returns the root view as the page key, which isViewFromObject and destroyItem rely
 * on. Images load through imageLoader when one is set, otherwise through Universal Image Loader,
 * and photo taps are forwarded to photoTapListener.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("WrongConstant")
public class ImagePreviewPageAdapter extends PagerAdapter {
	/**
	 * When set, replaces the built-in loading for every page, progress bar handling included.
	 */
	public ImageLoadCallback imageLoader;
	public LayoutInflater inflater;
	public ArrayList<ImageItem> images;
	/**
	 * False with the two-argument constructor; only the three-argument constructor can show the
	 * save button.
	 */
	public boolean showSaveButton;

	public ImagePreviewPageAdapter(Context context, ArrayList<ImageItem> images) {
		this(context, images, false);
	}

	public ImagePreviewPageAdapter(Context context, ArrayList<ImageItem> images,
			boolean showSaveButton) {
		this.images = images;
		this.showSaveButton = showSaveButton;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnPhotoTapListener(PhotoTapListener onPhotoTapListener) {
		this.photoTapListener = onPhotoTapListener;
	}

	public PhotoTapListener photoTapListener;
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View rootView = inflater.inflate(2131493373, null);
		final PhotoView imageView = (PhotoView) rootView.findViewById(R.id.iv_pager_pre);
		final ProgressBar progressBar = (ProgressBar) rootView
				.findViewById(R.id.pb_loading_pre);
		final ImageView saveBtn = (ImageView) rootView.findViewById(R.id.btn_download);
		ImageItem imageItem = images.get(position);
		final String bigUrl = imageItem.bigUrl;
		if(showSaveButton){
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file name comes from hashKeyForDisk(bigUrl), and a file already at that
					// path is reported instead of downloaded again.
					String savePictureName = FileUtil.hashKeyForDisk(bigUrl);
					String savePicturePath = GlobalUtil.PICTURE_DOWNLOAD_PATH + savePictureName+".jpg";

					// The download folder is created first so the existence check and the download
					// have a directory to use.
					FileUtil.existsMkdirs(GlobalUtil.PICTURE_DOWNLOAD_PATH);
					if(new File(savePicturePath).exists()){
						LogUtil.e("大图片存在了");
						ToastUtil.showToast("图片已保存:"+savePicturePath);
					}else{
						File file = new File(savePicturePath);
						// The callback gets the folder and file name split out of the full save
						// path.
						HttpUtil.downLoadFile(bigUrl, savePicturePath, new MyFileCallBack(file.getParent(), file.getName()) {
							@Override
							public void onResponse(File response, int id) {
								ToastUtil.showToast("图片已保存:"+response.getAbsolutePath());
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
		if (imageLoader != null) {
			imageLoader.loadImage(imageItem,imageView);
		} else {
			// path is shown first, then bigUrl loads into the same view with memory and disk
			// caching and replaces it once decoded; the spinner is visible only while bigUrl
			// loads.
			ImageLoader.getInstance().displayImage(imageItem.path,imageView);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			ImageLoader.getInstance().displayImage(bigUrl, imageView, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Each failure type maps to a short toast message; the spinner is hidden
					// whether loading fails or completes.
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "下载错误";
							break;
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
					ToastUtil.showToast(message);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Taps are ignored until a listener is registered.
				if (photoTapListener != null) {
					photoTapListener.OnPhotoTapListener(view, x, y);
				}
			}
		});
		container.addView(rootView);
		return rootView;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView((View) object);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their root view, the object instantiateItem returns.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// changed images list is redrawn.
		return PagerAdapter.POSITION_NONE;
	}

	public interface ImageLoadCallback {
		void loadImage(ImageItem imageItem,ImageView imageView);
	}

	public interface PhotoTapListener {
		void OnPhotoTapListener(View view, float x, float y);
	}
}
