/*
 * Lists eight runtime permissions with whether each is currently granted, and sends the user to a
 * system screen to change them. initView binds the eight item views, gives each the same subtitle
 * and click listener, and builds the bottom tip with a tappable privacy policy link.
 * refreshPermissionTips writes "已开启" or "去设置" into the items. It runs from both loadData and
 * onResume, so the tips are current again after the user returns from a settings screen. Any item
 * tap starts a fallback chain: openMiuiPermissionEditor, then openHuaweiPermissionManager, then
 * openMeizuPermissionManager, then openAppSettings. Each step moves on to the next when starting
 * its activity throws.
 */
package com.melnelix.z92waiyu.setting.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.view.customView.CustomPrivacyPolicyItemView;

import permission.StoragePermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicySettingActivity extends BaseWhiteStatusActivity
    implements View.OnClickListener {

  public CustomPrivacyPolicyItemView locationItem;
  public CustomPrivacyPolicyItemView cameraItem;
  public CustomPrivacyPolicyItemView storageItem;
  public CustomPrivacyPolicyItemView notificationItem;
  public CustomPrivacyPolicyItemView photosItem;
  public CustomPrivacyPolicyItemView audioItem;
  public CustomPrivacyPolicyItemView notificationPermissionItem;
  public CustomPrivacyPolicyItemView phoneItem;

  public static void start(Context context) {
    Intent intent = new Intent(context, PrivacyPolicySettingActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void initData() {

  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_privacy_policy_setting_activity;
  }

  @Override
  public void initView() {
    locationItem = findViewById(R.id.location_item);
    cameraItem = findViewById(R.id.camera_item);
    storageItem = findViewById(R.id.storage_item);
    notificationItem = findViewById(R.id.notification_item);
    photosItem = findViewById(R.id.photos_item);
    audioItem = findViewById(R.id.audio_item);
    notificationPermissionItem = findViewById(R.id.notification_permission_item);
    phoneItem = findViewById(R.id.phone_item);

    // The list exists only so that the shared subtitle and click listener can be applied in one
    // loop.
    List<CustomPrivacyPolicyItemView> itemViews = new ArrayList<>();
    itemViews.add(locationItem);
    itemViews.add(cameraItem);
    itemViews.add(storageItem);
    itemViews.add(notificationItem);
    itemViews.add(photosItem);
    itemViews.add(audioItem);
    itemViews.add(notificationPermissionItem);
    itemViews.add(phoneItem);

    String appName = GeneralUtils.getString(com.mobile.auth.R.string.app_name);
    String subTitle = "允许" + appName + "使用";
    for (CustomPrivacyPolicyItemView itemView : itemViews) {
      itemView.appendTitle(subTitle);
      itemView.setOnClickListener(this);
    }
    // These two items get a specific title, set after the loop.
    locationItem.setTitle("允许" + appName + "访问位置信息");
    phoneItem.setTitle("允许" + appName + "访问电话信息");

    TextView privacyPolicyBottomTipsTv = findViewById(R.id.privacy_policy_bottom_tips_tv);
    // LinkMovementMethod is needed for the click span below to receive taps; without it the link
    // text would not respond.
    privacyPolicyBottomTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
    SpannableStringBuilder privacyPolicy = new SpanUtils()
        .append("《隐私政策》")
        .setForegroundColor(MyApplication.getContext().getResources().getColor(R.color.cl4F6FE8))
        .setClickSpan(new NoRefCopySpan() {
          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
          }

          @Override
          public void onClick(@NonNull View widget) {
            Html5Activity
                .start(PrivacyPolicySettingActivity.this, GeneralUtils.getString(R.string.privacy_policy),
                    "《隐私政策》");
          }
        })
        .create();
    // The tip reads as one sentence: lead text, the app name, the clickable policy title, then the
    // closing text. The link keeps its styling and click behavior because SpannableStringBuilder
    // keeps spans when appending.
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append("您可以通过查看完整的");
    ssb.append(appName);
    ssb.append(privacyPolicy);
    ssb.append("来了解更详细的隐私政策信息。");
    privacyPolicyBottomTipsTv.setText(ssb);

  }

  @Override
  public void loadData() {
    refreshPermissionTips();
  }

  @Override
  public void onClick(View v) {
    // All eight items lead to the same place; which permission was tapped does not change the
    // target.
    switch (v.getId()){
      case R.id.location_item:
      case R.id.camera_item:
      case R.id.storage_item:
      case R.id.notification_item:
      case R.id.photos_item:
      case R.id.audio_item:
      case R.id.notification_permission_item:
      case R.id.phone_item:
        openMiuiPermissionEditor();
        break;
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshPermissionTips();
  }

  public final void refreshPermissionTips() {
    // Returns early when the item views are not bound yet, so a call made before initView does
    // nothing.
    if (locationItem == null) {
      return;
    }
    boolean locationState = StoragePermissionChecker.hasLocationPermission(this);
    boolean cameraState = StoragePermissionChecker.hasCameraPermission(this);
    boolean readStorageState = StoragePermissionChecker.hasStoragePermission(this);
    boolean phoneState = StoragePermissionChecker.hasPhonePermission(this);

    locationItem.setTips(locationState ? "已开启" : "去设置");
    cameraItem.setTips(cameraState ? "已开启" : "去设置");
    storageItem.setTips(readStorageState ? "已开启" : "去设置");
    phoneItem.setTips(phoneState ? "已开启" : "去设置");

    StoragePermissionChecker.isNotificationEnabled(this);

    // From API 33 (TIRAMISU), photos, audio and the notification permission get their own states,
    // and the active dot is shown. On older versions only the general notification item is
    // updated, and the empty dot is shown instead. Items not handled in the current branch keep
    // their previous tips.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      boolean photoState = StoragePermissionChecker.hasPhotosPermission(this);
      boolean audioState = StoragePermissionChecker.hasAudioPermission(this);
      boolean notificationPermissionState = StoragePermissionChecker.isNotificationPermissionGranted(this);

      photosItem.setTips(photoState ? "已开启" : "去设置");
      audioItem.setTips(audioState ? "已开启" : "去设置");
      notificationPermissionItem.setTips(notificationPermissionState ? "已开启" : "去设置");
      findViewById(R.id.notification_permission_active_dot).setVisibility(View.VISIBLE);
      findViewById(R.id.notification_permission_empty_dot).setVisibility(View.GONE);
    } else {
      boolean notificationState = StoragePermissionChecker.isNotificationEnabled(this);
      notificationItem.setTips(notificationState ? "已开启" : "去设置");
      findViewById(R.id.notification_permission_active_dot).setVisibility(View.GONE);
      findViewById(R.id.notification_permission_empty_dot).setVisibility(View.VISIBLE);
    }
  }

  /**
   * 直接跳转到当前应用的系统权限设置页面
   */
  public final void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The package URI selects this app's details page in system settings.
    intent.setData(Uri.fromParts("package", getPackageName(), null));
    startActivity(intent);
  }

  /**
   * 跳转到华为手机的权限管理页面
   */
  public final void openHuaweiPermissionManager() {
    try {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Targets a specific component by explicit name. If it is not installed, startActivity
      // throws and the catch moves on to openMeizuPermissionManager.
      intent.setComponent(new ComponentName(
          "com.huawei.systemmanager",
          "com.huawei.permissionmanager.ui.MainActivity"));
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      openMeizuPermissionManager();
    }
  }

  /**
   * 跳转到魅族手机的权限管理系统
   */
  public final void openMeizuPermissionManager() {
    Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // An action-based intent with the package name as an extra. Failure falls back to
    // openAppSettings, the last step of the chain.
    intent.putExtra("packageName", getPackageName());
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      openAppSettings();
    }
  }

  /**
   * 跳转到小米手机的权限管理页
   */
  public final void openMiuiPermissionEditor() {
    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
    intent.setComponent(new ComponentName(
        "com.miui.securitycenter",
        "com.miui.permcenter.permissions.PermissionsEditorActivity"));
    // First step of the chain; the package name goes in extra_pkgname so the editor opens on this
    // app.
    intent.putExtra("extra_pkgname", getPackageName());
    try {
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      openHuaweiPermissionManager();
    }
  }


}
