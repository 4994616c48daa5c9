/*
 * Finds and launches other installed apps. startWithPageNameIfInstalled checks that the package
 * exists, and then openPackage starts the app only when getPackageContext returns a context for it
 * and getAppOpenIntentByPackageName returns an explicit launcher intent. The other start methods
 * build a single intent from a class name, the package's launch intent or a URI, and start it from
 * the caller's context.
 */
package com.melnelix.z92waiyu.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class StartOtherAppUtils {

    /**
     * Returns false for a null context or when the package manager reports the name as not found.
     */
    private static boolean checkPackInfo(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Returns the given context for its own package; for another package it returns that package's
     * context, or null when the package is not installed.
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pvContext = null;
        if (context.getPackageName().equals(packageName)) {
            pvContext = context;
        } else {
            // 创建第三方应用的上下文环境
            try {
                pvContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY
                        | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.i(e.toString());
            }
        }
        return pvContext;
    }

    // 获取应用主Activity的Intent
    @SuppressLint("WrongConstant")
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        String mainAct = null;
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because openPackage starts this intent from a package context rather
        // than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Every launcher activity on the device is listed, and the first one whose package matches
        // is kept; a package with no match yields null.
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }

    // 执行应用中的主页面的intent
    public static boolean openPackage(Context context, String packageName) {
        Context packageContext = getPackageContext(context, packageName);
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        // Both values must be found, and a false return means nothing was launched.
        if (packageContext != null && intent != null) {
            packageContext.startActivity(intent);
            return true;
        }
        return false;
    }

    // 根据包名提供的类打开另外一个应用
    public static void startWithActivity(Context context, String packageName, String className) {
        if (context == null) {
            return;
        }

        // No NEW_TASK flag is set here, so the given context needs to be an Activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName com = new ComponentName(packageName, className);
        intent.setComponent(com);
        intent.putExtra("", "");
        context.startActivity(intent);
    }

    // 根据包名打开另外一个应用
    public static void startWithPageName(Context context, String pageName) {
        if (context == null) {
            return;
        }
        final PackageManager packageManager = context.getPackageManager();
        // This is null when the package is not installed or has no launcher activity, and the
        // method then does nothing.
        Intent intent = packageManager.getLaunchIntentForPackage(pageName);
        if (intent != null) {
            intent.putExtra("type", "110");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // 根据包名打开另外一个应用，未安装时返回false
    public static boolean startWithPageNameIfInstalled(Context context, String pageName) {
        if (context == null) {
            return false;
        }
        if (checkPackInfo(context, pageName)) {
            //执行应用中的主页面的intent
            return openPackage(context, pageName);
        } else {
            return false;
        }
    }

    // 根据网址打开对应应用
    public static void startWithUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // The intent carries only data, so the system picks the activity that handles this URI; if
        // none does, startActivity throws ActivityNotFoundException, which is not caught here.
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.putExtra("", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
