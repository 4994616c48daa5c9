package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File and folder helpers.
 */
public class FileUtil {

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteDir(File file) {
        if (file == null || !file.exists()) return true;
        deleteFilesInDir(file);
        return file.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    public static boolean deleteDirs(File file) {
        return deleteDir(file);
    }

    public static boolean deleteDirs(String path) {
        return deleteDir(path);
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void deleteFilesInDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteDir(file);
        }
    }

    public static void deleteFilesInDir(String dirPath) {
        deleteFilesInDir(new File(dirPath));
    }

    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean existsMkdirs(String dirPath) {
        return createOrExistsDir(dirPath);
    }

    /** Makes the parent folder and removes an old file at path. */
    public static void checkFile(String path) {
        File file = new File(path);
        createOrExistsDir(file.getParent());
        if (file.exists()) file.delete();
    }

    /** A new empty file at path (an old one is deleted); false when it cannot be made. */
    public static boolean deleteFileAndCreateFile(String path) {
        checkFile(path);
        try {
            return new File(path).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies from to to: 0 when done, -1 on failure. */
    public static int CopyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from)) {
            createOrExistsDir(new File(to).getParent());
            try (OutputStream out = new FileOutputStream(to)) {
                copy(in, out, Long.MAX_VALUE);
            }
            return 0;
        } catch (IOException e) {
            LogUtil.e("CopyFile " + from + " -> " + to + ": " + e);
            return -1;
        }
    }

    private static void copy(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while (limit > 0 && (len = in.read(buf, 0, (int) Math.min(buf.length, limit))) != -1) {
            out.write(buf, 0, len);
            limit -= len;
        }
    }

    /** Writes a silent PCM file as long as src to dst; returns that length, -1 on failure. */
    public static long pcmMute(String src, String dst) {
        long length = new File(src).length();
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] zeros = new byte[8192];
            for (long left = length; left > 0; left -= zeros.length) {
                out.write(zeros, 0, (int) Math.min(zeros.length, left));
            }
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Adds the whole of src to out (out is started afresh when first). */
    public static void jointAudio(File src, File out, boolean first) throws IOException {
        jointAudio(src, out, Long.MAX_VALUE, first);
    }

    /** Adds the first length bytes of src to out (out is started afresh when first). */
    public static void jointAudio(File src, File out, long length, boolean first) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out, !first)) {
            copy(in, os, length);
        }
    }

    /** Where a saved chat file goes: type 0 pictures, 1 the camera folder (videos), else downloads. */
    public static String getSavePath(String fileName, int type) {
        String dir = type == 0 ? GlobalUtil.PICTURE_DOWNLOAD_PATH
                : type == 1 ? GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE + File.separator
                : GlobalUtil.MY_DOWNLOAD_PATH;
        createOrExistsDir(dir);
        return dir + fileName;
    }

    public static String getTempPath() {
        createOrExistsDir(GlobalUtil.TEMP_PATH);
        return GlobalUtil.TEMP_PATH;
    }

    public static File getApkDownloadPath(String appName, String packageName) {
        String dir = GlobalUtil.MY_DOWNLOAD_PATH + "apk/";
        createOrExistsDir(dir);
        return new File(dir, appName + "_" + packageName + ".apk");
    }

    public static String hashKeyForDisk(String key) {
        return MD5Util.MD5(key);
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) size += getFolderSize(child);
        }
        return size;
    }

    /** Bytes as B, KB, MB or GB text. */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.CHINA, unit == 0 ? "%.0f%s" : "%.2f%s", size, units[unit]);
    }

    /** Opens the system installer for the apk. */
    public static void install(Context context, File apkFile) {
        Uri uri = FileProvider.getUriForFile(context, "com.melnelix.z92waiyu.FileProvider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** versionCode of an apk file, 0 when unreadable. */
    public static int apkCodeByFile(String apkPath, Context context) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }
}
