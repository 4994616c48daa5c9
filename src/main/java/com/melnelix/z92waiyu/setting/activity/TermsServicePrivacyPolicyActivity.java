/*
 * Offers two entries, the privacy policy and the terms of service, each opening Html5Activity with
 * a string resource and a fixed title.
 */
package com.melnelix.z92waiyu.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.utils.GeneralUtils;

public class TermsServicePrivacyPolicyActivity extends BaseWhiteStatusActivity {

  public static void start(Context context) {
    Intent intent = new Intent(context, TermsServicePrivacyPolicyActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void initData() {

  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_personal_policy_setting_activity;
  }

  @Override
  public void initView() {

  }

  @Override
  public void initListener() {
    // The base class setup runs first, then the two containers are wired. The handlers take a View
    // only so they fit View.OnClickListener as method references.
    super.initListener();
    findViewById(R.id.privacy_policy_container).setOnClickListener(this::openPrivacyPolicy);
    findViewById(R.id.terms_service_container).setOnClickListener(this::openTermsOfService);
  }

  @Override
  public void loadData() {

  }

  private void openPrivacyPolicy(View view){
    Html5Activity.start(this,GeneralUtils.getString(R.string.privacy_policy),"《隐私政策》");
  }

  private void openTermsOfService(View view){
    Html5Activity.start(this,GeneralUtils.getString(R.string.service_term),"《服务条款》");
  }

}
