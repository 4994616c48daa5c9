/*
 * Opens a fixed-layout screen that has no views, data or listeners to set up; start does nothing
 * when given a null context.
 */
package com.melnelix.z92waiyu.base;

import android.content.Context;
import android.content.Intent;

public class NoResourcesActivity extends BaseWhiteStatusActivity {

    /**
     * @param context 必须是Activity的context
     */
    public static void start(Context context){
        if(context == null)return;
        context.startActivity(new Intent(context,NoResourcesActivity.class));
    }

    @Override
    public int getLayoutId() {
        return 2131493009;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
