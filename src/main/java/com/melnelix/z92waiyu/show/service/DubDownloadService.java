/*
 * Saves a dubbed video from a URL into the device's download folder. The start command first asks
 * the video cache whether the URL is already stored locally. If it is, the cached file is copied
 * directly. Otherwise the file is downloaded on a background pool to a temporary cache file, which
 * is copied and then deleted. On Android 10 and above the copy goes through the media store; below
 * that it is a direct file copy. Success shows the saved path and sends a finish event, and the
 * service stops itself once the counter of running downloads returns to zero.
 */
package com.melnelix.z92waiyu.show.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.DubDownloadFinishEvent;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.utils.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;

import com.danikula.videocache.HttpProxyCacheServer;

import app.net.ArgsRunnable;

import storage.FileHelper;
import storage.StorageDirectories;

/**
 * 配音视频下载的后台服务
 */
public class DubDownloadService extends Service {
	/**
	 * Holds only the most recently started download call and task; each startDownload replaces
	 * both.
	 */
	public RequestCall	downloadCall;
	public Runnable	downloadTask;
	/**
	 * Incremented once per started download and decremented in both onError and onResponse, so
	 * reaching zero means none are running.
	 */
	private final AtomicInteger	runningDownloads	= new AtomicInteger();

	@SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// A null intent comes from a system restart of the service, which 1 (START_STICKY) at
			// the end allows; returning 2 (START_NOT_STICKY) here does nothing further.
			return 2;
		}
		if ("DubDownloadService.download".equals(intent.getAction())) {
			String	filePath	= intent.getStringExtra("filePath");
			// A missing name becomes empty, which the save methods replace with a timestamp name.
			String fileName = intent.hasExtra("fileName") ? intent.getStringExtra("fileName") : "";
			if (!TextUtils.isEmpty(filePath)) {
				HttpProxyCacheServer	videoCache	= MyApplication.getVideoCache(MyApplication.getContext());
				boolean		cacheAvailable	= videoCache.isCached(filePath);
				if (cacheAvailable) {
					String localPath = videoCache.getProxyUrl(filePath);
					// A cached URL yields a file: URI, which is turned into a plain path so File
					// can open it.
					if (localPath.startsWith("file:")) {
						URI localFileUri = URI.create(localPath);
						localPath = localFileUri.getPath();
					}
					File file = new File(localPath);
					if (FileHelper.isFileExists(file)) {
						// A zero-length cache file counts as not cached and the URL is downloaded
						// again.
						if (file.length() > 0L) {
							// false keeps the cached file, since the cache still uses it.
							saveDubFile(file,fileName,false);
						} else {
							startDownload(filePath, fileName);
						}
					} else {
						startDownload(filePath, fileName);
					}
				} else {
					startDownload(filePath, fileName);
				}
			} else {
				stopSelf();
			}
		} else {
			stopSelf();
		}
		return 1;
	}

	public final void startDownload(final String filePath, final String fileName) {
		// The runnable reads args[0] as the source URL and args[1] as the file name, in the order
		// passed here.
		downloadTask = new ArgsRunnable(filePath, fileName) {
			@Override
			public void run(String... args) {
				// Temporary target, e.g. cache path plus "1700000000000.mp4"; this local filePath
				// shadows the method parameter holding the URL.
				String filePath = StorageDirectories.getCachePath() + System.currentTimeMillis() + ".mp4";
				downloadCall = HttpUtil.downLoadFile(args[0], filePath, new MyFileCallBack() {
					@Override
					public void onError(Call call, Exception e, int i) {
						OkHttpUtils.getInstance().getPostMainThread().post(() -> ToastUtil.showToast("作品视频下载失败!"));
						// Decrementing on failure as well as success keeps the counter from
						// staying above zero.
						if (runningDownloads.decrementAndGet() == 0) {
							stopSelf();
						}
					}

					@Override
					public void onResponse(File file, int i) {
						// Saving is posted to the main thread because it shows toasts; true
						// deletes the temporary download once it is copied.
						OkHttpUtils.getInstance().getPostMainThread().post(() -> saveDubFile(file,args[1],true));
						if (runningDownloads.decrementAndGet() == 0) {
							stopSelf();
						}
					}

					@Override
					public void onBefore(Request request, int i) {
						OkHttpUtils.getInstance().getPostMainThread().post(() -> ToastUtil.showToast("作品视频正在后台下载..."));
					}
				});
			}
		};
		// Counted before the task is queued, so a callback cannot drive the counter to zero first.
		runningDownloads.incrementAndGet();
		ThreadManager.downloadPool.execute(downloadTask);
	}

	/**
	 * 保存文件到对应下载目录
	 *
	 * @param fileName	文件名字（不带后缀）
	 * @param delete	保存成功是否删除源文件
	 */
	public final void saveDubFile(File file,String fileName,boolean delete) {
		String path = "";
		// API level 29 is Android 10, where the media store is used instead of a direct file path.
		if (Build.VERSION.SDK_INT >= 29) {
			String saveFileName = insertDubToMediaStore(file,fileName);
			if (TextUtils.isEmpty(saveFileName)) {
				ToastUtil.showToast("作品下载失败!");
				return;
			} else {
				// Both branches report the same path form: the absolute download directory plus
				// the saved name.
				path =  new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, saveFileName).getAbsolutePath();
			}
		} else {
			String saveFileName = copyDubToDownloads(file,fileName);
			if (TextUtils.isEmpty(saveFileName)) {
				ToastUtil.showToast("作品下载失败!");
				return;
			} else {
				path =  new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, saveFileName).getAbsolutePath();
			}
		}
		// Reached only after a successful save; on failure the early returns keep the source file.
		if (delete) {
			FileHelper.delete(file);
		}
		String finalPath = path;
		ToastUtil.showLongToast("作品视频下载成功，路径:" + finalPath);
		postDownloadFinished(finalPath);
	}

	/**
	 * 配音下载结束通知页面刷新
	 */
	public final void postDownloadFinished(String path) {
		DubDownloadFinishEvent.getInstance(path).sendEvent();
	}

	/**
	 * 配音文件拷贝到下载目录
	 */
	public final String copyDubToDownloads(File file,String fileName) {
		File fileDirectory = FileHelper.getFileByPath(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE);
		if (!fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}
		String saveFileName = "";
		// E.g. "lesson1" saves as "lesson1.mp4", while an empty name gives "<current millis>.mp4".
		if (TextUtils.isEmpty(fileName)) {
			saveFileName = System.currentTimeMillis() + ".mp4";
		} else {
			saveFileName = fileName + ".mp4";
		}
		File	fileCopy	= new File(fileDirectory, saveFileName);
		// A return of -1 from CopyFile is treated as failure.
		boolean success = FileUtil.CopyFile(file.getAbsolutePath(), fileCopy.getAbsolutePath()) != -1;
		if (!success) {
			// null is caught by TextUtils.isEmpty in saveDubFile, the same as an empty string.
			return null;
		}
		GeneralUtils.updateMedia(fileCopy);
		return saveFileName;
	}

	/**
	 * 配音文件通过媒体库写入下载目录（Android 10 及以上）
	 */
	public final String insertDubToMediaStore(File file, String fileName) {
		ContentResolver contentResolver = getContentResolver();
		// 准备插入媒体库的视频信息
		ContentValues contentValues = new ContentValues();

		String saveFileName = "";
		if (TextUtils.isEmpty(fileName)) {
			saveFileName = System.currentTimeMillis() + ".mp4";
		} else {
			saveFileName = fileName + ".mp4";
		}

		contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, saveFileName);
		contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, GlobalUtil.DUB_DOWNLOAD_PATH);
			// IS_PENDING 1 hides the new entry from other apps until the write completes; it is
			// cleared after the copy.
			contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
		}

		Uri insertUri = null;
		try {
			// A null URI means the media store refused the row, handled as failure by returning
			// "".
			insertUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
			if (insertUri != null) {
				try (OutputStream os = contentResolver.openOutputStream(insertUri)) {
					FileInputStream tempFileInputStream = new FileInputStream(file);
					try {
						// Copies the file in 4 KB chunks; if no output stream was opened the bytes
						// are read but not written.
						byte[] temp = new byte[1024 * 4];
						int len;
						while ((len = tempFileInputStream.read(temp)) != -1) {
							if (null != os) {
								os.write(temp, 0, len);
							}
						}
					} catch (Throwable throwable) {
						// Closes the input stream before rethrowing, attaching any close error as
						// suppressed; try-with-resources closes the output stream.
						try {
							tempFileInputStream.close();
						} catch (Throwable closeError) {
							throwable.addSuppressed(closeError);
						}
						throw throwable;
					}
					tempFileInputStream.close();
				}
				// Clearing IS_PENDING publishes the finished file.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					contentValues.clear();
					contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
					contentResolver.update(insertUri, contentValues, null, null);
				}
			} else {
				// 插入媒体库失败
				return "";
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			// Removes the partially written row so no broken entry stays in the media store.
			if (insertUri != null) {
				contentResolver.delete(insertUri, null, null);
			}
			return "";
		}
		return saveFileName;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Cancels only the latest call and removes the latest task from the pool queue if it has not
	 * started yet.
	 */
	public final void cancelDownload() {
		if (downloadCall != null) {
			downloadCall.cancel();
			downloadCall = null;
		}
		if (downloadTask != null) {
			ThreadManager.downloadPool.remove(downloadTask);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the service abandons the latest in-flight download.
		cancelDownload();
	}
}
