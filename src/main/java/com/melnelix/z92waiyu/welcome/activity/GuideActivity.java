/*
 * Shows the guide screens as a ViewPager built in code rather than from a layout. The pages are
 * three GuideFragment pages numbered 1 to 3, then a LoginOrRegisterFragment, handed to
 * GuideViewPagerAdapter with the support fragment manager. The activity adds itself to the
 * application's activity list in onCreate and removes itself in onDestroy, so the two calls pair
 * up over its lifetime.
 */
package com.melnelix.z92waiyu.welcome.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.elective.adapter.GuideViewPagerAdapter;
import com.melnelix.z92waiyu.welcome.fragment.GuideFragment;
import com.melnelix.z92waiyu.welcome.fragment.LoginOrRegisterFragment;

import java.util.ArrayList;

/**
 * 新版本第一次打开时的引导页：三页介绍，最后一页登录、注册或跳过进入首页
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // The guide pages draw under the status bar and pad themselves with guide_statusBar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The pager is the whole content view, so any guide decoration has to come from the
        // fragments themselves.
        ViewPager viewPager = new ViewPager(this);
        // The pager adapter tags its fragments with the pager's id, so it needs one.
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);

        ArrayList<Fragment> fragments = new ArrayList<>();
        // The list order is the swipe order, so the login or register page is always reached last.
        fragments.add(GuideFragment.newInstance(1));
        fragments.add(GuideFragment.newInstance(2));
        fragments.add(GuideFragment.newInstance(3));
        fragments.add(new LoginOrRegisterFragment());
        viewPager.setAdapter(new GuideViewPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate so the application list does not keep a
        // finished activity.
        MyApplication.getInstance().removeActivity(this);
    }
}
