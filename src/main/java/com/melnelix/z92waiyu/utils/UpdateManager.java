/*
 * Drives an in-app update: a prompt offers the update, and its button checks whether an APK
 * already at the fixed save path can be installed; otherwise it shows a progress dialog while
 * HttpUtil downloads the APK there, then hands the file to the system package installer.
 * updateType picks the path: 0 gives a two-button prompt and a progress dialog with a cancel
 * button, and any other value gives a non-cancelable single-button prompt that is shown again
 * after a failed download. requestCall holds the one running download. checkUpdateInfo is the
 * entry point.
 */
package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.model.UpdateInfo;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.utils.okhttp.request.RequestCall;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.SingleChoiceProgressDialog;

import java.io.File;

import okhttp3.Call;

public class UpdateManager {
    /* 下载Dialog */
    private SingleChoiceProgressDialog downloadDialog;
    /**
     * Kept beside downloadDialog so inProgress can push percentages into the dialog;
     * showDownloadDialog creates both once and reuses them on later downloads.
     */
    private SingleChoiceProgressDialog.Builder builder;
    /* 下载保存路径 */
    private static final String saveFileName = GlobalUtil.APK_FILE_PATH;

    /* 下载地址 */
    private String downloadurl;

    /* 提示语 */
    private String updateMsg = "有新课程哦，请点击下载~";

    /* 0 非强制更新    其他 强制更新 */
    private int updateType;
    /**
     * Target version code; isToInstall deletes a cached APK whose version code is below it.
     */
    private int version;

    private Context mContext;
    /**
     * Non-null only while a download runs; every callback resets it to null so the next
     * downloadApk call starts a new request.
     */
    private RequestCall requestCall;

    /**
     * Set only by the UpdateInfo constructor; when null, matchesExpectedMd5 skips the checksum.
     */
    private UpdateInfo info;

    /**
     * A null or empty message is replaced by a default text, so the field's initial text is never
     * kept.
     */
    public UpdateManager(Context context, String url, String message, int type, int version) {
        this.mContext = context;
        this.downloadurl = url;
        this.updateType = type;
        this.version = version;
        if (message != null && !"".equals(message)) {
            this.updateMsg = message;
        } else {
            updateMsg = "有新功能,新课程上线!";
        }
    }

    /**
     * Copies the URL, update type and target version out of info, and keeps info itself for the
     * MD5 checks; empty app content falls back to the same default prompt as the other
     * constructor.
     */
    public UpdateManager(Context context, UpdateInfo info) {
        this.mContext = context;
        this.info = info;
        this.downloadurl = info.getDownloadurl();
        this.updateType = info.getUpdateType();
        this.version = info.getVersion();
        if (!TextUtils.isEmpty(info.getAppContent())) {
            this.updateMsg = info.getAppContent();
        } else {
            updateMsg = "有新功能,新课程上线!";
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Starting only when no call is pending stops a repeated tap from opening a second
        // download to the same file; the else branch just reshows the dialog.
        if (requestCall == null) {
            requestCall = HttpUtil.downLoadFile(downloadurl, saveFileName, new MyFileCallBack() {
                @Override
                public void onCancel(Call response, int id) {
                    // Removes the partial file so an incomplete APK is not left at the save path.
                    requestCall = null;
                    File file = new File(saveFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                    requestCall = null;
                    LogUtil.e(e.toString());
                    ToastUtil.show(mContext, "下载失败，请重试~");
                    // An optional update just closes the progress dialog and ends; a forced update
                    // shows the blocking prompt again so the user can only retry.
                    if (updateType == 0) {
                        downloadDialog.dismiss();
                    } else {
                        showCustomDialog(updateMsg, "更新版本");
                    }
                }

                @Override
                public void onResponse(File response, int id) {
                    requestCall = null;
                    if (updateType == 0) {
                        downloadDialog.dismiss();
                    }
                    File apkFile = new File(saveFileName);
                    // The file is checked before install; a mismatch deletes it, and a forced
                    // update brings the prompt back.
                    if (!matchesExpectedMd5(apkFile)) {
                        apkFile.delete();
                        ToastUtil.show(mContext, "下载失败，请重试~");
                        if (updateType != 0) {
                            showCustomDialog(updateMsg, "更新版本");
                        }
                        return;
                    }
                    installApk();
                }

                @Override
                public void inProgress(float progress, long current, long total, int id) {
                    // Multiplies progress by 100 and truncates, so 0.427 shows as 42.
                    builder.setProgressBar((int) (progress * 100));
                }
            });
        } else {
            downloadDialog.show();
        }
    }

    /**
     * 安装apk
     */
    private void install(File file) {
        // From Android N on, file URIs passed to other apps are refused, so the APK is shared
        // through a FileProvider content URI with a temporary read grant; older versions pass the
        // file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.melnelix.z92waiyu.FileProvider", file);//在AndroidManifest中的android:authorities值
            Intent install = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mContext.startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns true when there is nothing to compare (no info or an empty expected MD5) and false
     * when hashing throws; otherwise it returns whether the hash string exactly equals the
     * expected one, so a case difference counts as a mismatch.
     */
    private boolean matchesExpectedMd5(File file) {
        if (info == null || TextUtils.isEmpty(info.getFileMd5())) {
            return true;
        }
        try {
            return MD5Util.md5(file).equals(info.getFileMd5());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a failure toast instead of starting the installer when the file is gone.
     */
    private void installApk() {
        File apkFile = new File(saveFileName);
        if (!apkFile.exists()) {
            ToastUtil.showToast("安装失败!");
            return;
        }
        install(apkFile);
    }

    /**
     * 更新ui  更新、下次再说
     *
     * @param title
     * @param message
     */
    private void showCustomDialog(String title, String message, String confirms, String cancels) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(confirms, (dialog, which) -> {
            // Proceeds only when the stored "dirPath" flag is true or GlobalUtil.getPermission
            // returns false; otherwise the dialog stays open.
            if (SPUtils.getInstance("appDirPath").getBoolean("dirPath", false)) {
                dialog.dismiss();
                isToInstall();
            } else if (!GlobalUtil.getPermission(mContext)) {
                dialog.dismiss();
                isToInstall();
            }
        });
        builder.setNegativeButton(cancels, (dialog, which) -> {
            dialog.dismiss();
        });
        //弹窗消失时回调
        builder.setDismissListener((dialog, which) -> {
            MyApplication.getInstance().downloadPendingLaunchPictures();
        });
        builder.create().show();
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        // The first call builds the dialog and its cancel handler, and later calls reuse the
        // existing dialog; the cancel button is only asked for when updateType is 0, and pressing
        // it aborts the running request.
        if (downloadDialog == null && builder == null) {
            builder = new SingleChoiceProgressDialog.Builder(mContext);
            builder.setNeedCancel(updateType == 0);
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
                if (requestCall != null) {
                    requestCall.cancel();
                }
            });
            downloadDialog = builder.create();
            // The key listener returns false for every key, leaving key events to the dialog's
            // default handling.
            downloadDialog.setOnKeyListener((dialog, keyCode, event) -> false);
            downloadDialog.show();
            downloadApk();
        } else if (downloadDialog != null) {
            downloadDialog.show();
            downloadApk();
        }

    }

    /**
     * Decides whether a file already at the save path can be installed. Example with target
     * version 30 and installed code 25: a cached APK with code 28 is deleted and downloaded again,
     * while code 30 or 31 is installed if its MD5 equals info's, else it is downloaded again. A
     * code below the installed one is also replaced. Any exception while reading or hashing the
     * file deletes it and starts a download.
     */
    private void isToInstall() {
        File apkFile = new File(saveFileName);
        if (apkFile.exists()) {
            try {
                int apkVersionCode = FileUtil.apkCodeByFile(saveFileName, mContext);
                if (apkVersionCode < version) {
                    apkFile.delete();
                    showDownloadDialog();
                } else {
                    PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    int versionCode = packInfo.versionCode;
                    if (apkVersionCode > versionCode) {
                        if (MD5Util.md5(apkFile).equals(info.getFileMd5())) {
                            installApk();
                        } else {
                            apkFile.delete();
                            showDownloadDialog();
                        }
                    } else if (apkVersionCode == versionCode) {
                        if (MD5Util.md5(apkFile).equals(info.getFileMd5())) {
                            installApk();
                        } else {
                            apkFile.delete();
                            showDownloadDialog();
                        }
                    } else {
                        apkFile.delete();
                        showDownloadDialog();
                    }
                }
            } catch (Exception e) {
                apkFile.delete();
                showDownloadDialog();
            }
        } else {
            showDownloadDialog();
        }
    }

    /**
     * 外部使用调用入口
     */
    public void checkUpdateInfo() {
        // Type 0 gives the optional two-button prompt with an empty title; any other type gives
        // the single-button forced prompt.
        if (updateType == 0) {
            showCustomDialog("", updateMsg, "立即更新", "下次再说");
        } else {
            showCustomDialog(updateMsg, "更新版本");
        }
    }

    /**
     * Single-button, non-cancelable prompt for forced updates; its only button runs the same
     * guarded isToInstall as the optional prompt, and no button just closes it.
     */
    private void showCustomDialog(String message, String negativeButton) {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setNegativeButton(negativeButton, (dialog, which) -> {
            if (SPUtils.getInstance("appDirPath").getBoolean("dirPath", false)) {
                dialog.dismiss();
                isToInstall();
            } else if (!GlobalUtil.getPermission(mContext)) {
                dialog.dismiss();
                isToInstall();
            }
        });
        // 提示图标资源
        builder.setIconSource(2131558825);
        builder.setColorId(R.color.mainBlue);
        builder.setIsCancelable(false);
        builder.create().show();

    }
}
