/*
 * Material list screen with two tabs, self-made materials and my materials, hosted in a
 * ViewPager2. loadData builds both pages and binds their tab titles through TabPageBinder, and the
 * back icon finishes the activity.
 */
package com.melnelix.z92waiyu.material.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.z92waiyu.material.fragment.MadeMaterialsMethodFragment;
import com.melnelix.z92waiyu.material.fragment.MyMaterialFragment;

import app.net.TabPageBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材制作列表
 */
public class MaterialProductionListActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    public XTabLayout tabLayout;
    public ViewPager2 viewPager;

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.sCTMOTabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_material_production_list;
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    @Override
    public void loadData() {
        initPages();
    }

    @Override
    public void initData() {

    }

    /**
     * 初始化页面
     */
    public final void initPages(){
        // pages and tabArr are filled in step, so position i gives both a fragment and its title.
        List<Fragment> pages = new ArrayList<>();
        ArrayList<String> tabArr = new ArrayList<>();

        tabArr.add("自制素材");
        pages.add(MadeMaterialsMethodFragment.newInstance());

        tabArr.add("我的素材");
        pages.add(MyMaterialFragment.newInstance());

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this, pages);
        viewPager.setAdapter(adapter);
        // Each tab's text is looked up by position in tabArr, e.g. position 1 gets the
        // my-materials title.
        new TabPageBinder(tabLayout, viewPager,
                (tab, position) -> setTabTitle(tabArr, tab, position)).attach();
    }

    public final void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
             default:break;
        }
    }

    /**
     * 设置tab标题
     */
    public static void setTabTitle(ArrayList arrayList, XTabLayout.Tab tab, int position) {
        // position must be a valid index into the list, whose element is cast to CharSequence.
        tab.setText((CharSequence) arrayList.get(position));
    }

    /**
     * 开启素材制作列表
     */
    public static void open(Context context){
        // A null context is ignored instead of starting the screen.
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, MaterialProductionListActivity.class);
        context.startActivity(intent);
    }

}
